/*
 * Runs the pilot profile tab. onCreateView fills the header card from the signed-in pilot's user
 * and gaming rows, while a CursorLoader over the users table feeds PilotListAdapter every stored
 * pilot, current one first. One slide-in overlay serves both editing and adding: the edit buttons
 * set currentUserId and clear tempProfilePath, the photo chooser and onActivityResult refill
 * tempProfilePath, and onClick's save or add case reads both to write rows. A personal-info form
 * switches between locked and editable through its save button, storing a local row and a
 * Firestore document, and its verify buttons run Firebase phone OTP flows. Sharing draws a card
 * into a PNG and offers it through a chooser.
 */
package app.drone;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.FlightLogActivity;
import com.ixtera.controller.multiwiiremote.ProfileHostActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

import app.device.DeviceUtils;
import app.device.RateHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.data.CursorRecyclerAdapter;
import app.data.FlightTracker;
import app.data.GamingProgress;
import app.data.User;
import app.data.UserSettings;

import view.CircularImageView;

/**
 * The pilot profile tab: the signed-in pilot's card with rank and flight times, editing a pilot or
 * adding one, the stored pilots, the personal-info form with phone and e-mail linking, sharing a
 * profile card, the rate prompt and the way to the flight log.
 */
public class PilotProfileFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Content URI of the users table that onCreateLoader queries; onCreateView sets it before
     * initLoader runs, and the loader reads it only after that.
     */
    private Uri usersUri;
    private CircularImageView profileImage;
    /**
     * usernameEdit is the overlay's pilot-name field. The other five make up the personal-info
     * form, and emailEdit's enabled state also serves as that form's edit-mode flag.
     */
    private EditText usernameEdit, nameEdit, phoneEdit, emailEdit, dobEdit, instituteEdit;
    private CheckBox developerCheckBox;
    private RelativeLayout overlayLayout;
    private TextInputLayout nameInputLayout;
    private Button flightLogButton, addPilotButton, saveChangesButton, cancelButton;
    /**
     * profileCard is the header card for the signed-in pilot and bottomCard holds the
     * personal-info form; both are hidden while the overlay is up and shown again by back or Save
     * Changes.
     */
    private CardView profileCard,bottomCard;
    private LinearLayout buttonsLayout;
    private ImageView verifiedIcon, levelIcon, frameImage;
       /**
        * Evaluated once when the fragment object is constructed, not when a button is pressed.
        * Every Firestore path in this class uses this field, while the local variable of the same
        * name inside onCreateView shadows it there.
        */
       String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    private Animation slideInAnimation, slideOutAnimation;
    private App app;
    private String[] cameraOptions, photoOptions;
    /**
     * profilePath is the final avatar file of the pilot being saved or added, set as a side effect
     * of createProfileFile. tempProfilePath is the scratch photo from the camera or gallery; the
     * edit buttons reset it to null, meaning the photo was not touched, and Remove sets it to
     * "remove".
     */
    private String profilePath,tempProfilePath;
    private PilotListAdapter adapter;
    /**
     * addPilotMode is true when the host activity was started to add a pilot. onCreateView then
     * opens the overlay in add mode straight away.
     */
    private boolean permissionRequested, addPilotMode;
    /**
     * Decides whether the rate dialog appears, and is told which of the dialog's two buttons was
     * pressed.
     */
    private RateHelper ratingPrompt;

    /**
     * currentUserId is the pilot the overlay is editing; either edit button sets it, and Save
     * Changes uses it as the update key. bestTime holds the last formatted best time, which
     * onCreateView and each bound list row rewrite.
     */
    private String currentUserId, bestTime;
    private ScrollView frameInfoScroll;
    private ImageButton editButton, shareButton, frameInfoButton, frameInfoCloseButton, discordButton, instagramButton, whatsAppButton, saveButton;

    /**
     * The five level bars on the header card; the level switch in onCreateView fills them from
     * left to right.
     */
    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
    private View rootView;
    private CircularImageView avatarImage;
    private TextView nameText, bestTimeText, levelText, flightTimeText;
    private View decorView;

    /**
     * Created in onCreateView. The click handlers here log through it, which works only because
     * clicks arrive after that assignment.
     */
    FirebaseAnalytics analytics;

    /**
     * Method for the Fragment initialization
     * @param savedInstanceState
     * @return The inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners attached in this method refer to views that are looked up further down, such
        // as the overlay fields and developerCheckBox. That is safe only because clicks arrive
        // after onCreateView has returned, so the lookups must stay inside this method.
        rootView = inflater.inflate(R.layout.fragment_pilot_profile, container, false);
        app = (App) requireActivity().getApplication();
        analytics = FirebaseAnalytics.getInstance(requireActivity());
        // Maps the stored theme id to a theme resource through DeviceUtils and applies it to the
        // host activity.
        requireActivity().setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Hides the soft keyboard on entry and asks for a fullscreen window that may extend past
        // the screen limits. The cutout margin set further down keeps the content clear of a notch
        // in that layout.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Must run before the addPilotMode check near the end of onCreateView, which opens the
        // overlay straight away.
        readArguments(savedInstanceState);
        decorView = requireActivity().getWindow().getDecorView();

        // Initialize the views
        profileCard = rootView.findViewById(R.id.list_item_pilot);
        nameText = rootView.findViewById(R.id.textview_pilot_name_list_item_pilot);
        levelText = rootView.findViewById(R.id.textview_pilot_level_list_item_pilot);
        flightTimeText = rootView.findViewById(R.id.textview_pilot_total_flight_time);
        bestTimeText = rootView.findViewById(R.id.textview_pilot_best_time);
        avatarImage = rootView.findViewById(R.id.imageview_user_avatar);
        verifiedIcon = rootView.findViewById(R.id.imageview_verified_developer_list_item_pilot);
        levelIcon = rootView.findViewById(R.id.imageview_icon_level);
        progressBar1 = rootView.findViewById(R.id.progressbar_level1);
        progressBar2 = rootView.findViewById(R.id.progressbar_level2);
        progressBar3 = rootView.findViewById(R.id.progressbar_level3);
        progressBar4 = rootView.findViewById(R.id.progressbar_level4);
        progressBar5 = rootView.findViewById(R.id.progressbar_level5);
        editButton = rootView.findViewById(R.id.button_edit_pilot);
        shareButton = rootView.findViewById(R.id.button_share);


        // Retrieve user data from the database
        String userId = app.user.getUserId();
        User user = User.findByUserId(getActivity(), userId);
        GamingProgress gamingProgress = GamingProgress.findByUserId(getActivity(), userId);
        app.personal = gamingProgress;

        Log.d("GamingDebug", "DB TotalFlightTime: " + gamingProgress.getTotalFlightTime());
        Log.d("GamingDebug", "DB BestTime: " + gamingProgress.getBestTime());
        Log.d("GamingDebug", "DB Points: " + gamingProgress.getPoints());
        Log.d("GamingDebug", "DB Level: " + gamingProgress.getLevelNo());




        // Set the user data to the views
        nameText.setText(user.getUserName());
        avatarImage.setProfilePath(user.getUserProfilePath());
        if (user.isDeveloper()){
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.INVISIBLE);
        }

        int levelNo = gamingProgress.getLevelNo();
        // Looks up the rank label for levelNo in app.rankNames. The cast shows that the
        // collection's elements are not typed as CharSequence.
        levelText.setText((CharSequence) app.rankNames.get(levelNo));

        // Total flight time is held in hours with a fraction. The whole part gives hours, the
        // leftover fraction times 60 gives minutes, and the remainder of those minutes times 60
        // gives seconds. For 1.25 hours that is 1 hour, 0.25 × 60 = 15 minutes and (15 − 15) × 60
        // = 0 seconds, shown as 01:15:00.
        int totalFlightHours = (int) gamingProgress.getTotalFlightTime();
        int totalFlightMinutes = (int) (60 * (gamingProgress.getTotalFlightTime() - totalFlightHours));
        int totalFlightSeconds = (int) (60 * (60 * (gamingProgress.getTotalFlightTime() - totalFlightHours) - totalFlightMinutes));

        // Only single digits get a leading zero. Values of 10 and up are used as they are, so 123
        // hours shows as 123.
        String hours = ((totalFlightHours > 9) ? "" : "0") + String.valueOf(totalFlightHours);
        String minutes = ((totalFlightMinutes > 9) ? "" : "0") + String.valueOf(totalFlightMinutes);
        String seconds = ((totalFlightSeconds > 9) ? "" : "0") + String.valueOf(totalFlightSeconds);

        flightTimeText.setText(hours + ":" + minutes + ":" + seconds);

        // Best time is held in minutes with a fraction and shown as mm:ss. A value of 2.5 gives 2
        // minutes and 0.5 × 60 = 30 seconds, so "02:30". Hours are not split out, so 75.0 shows as
        // "75:00".
        int bestTimeMinutes = (int) gamingProgress.getBestTime();
        int bestTimeSeconds = (int) (60 * (gamingProgress.getBestTime() - bestTimeMinutes));
        String minutesB = ((bestTimeMinutes > 9) ? "" : "0") + String.valueOf(bestTimeMinutes);
        String secondsB = ((bestTimeSeconds > 9) ? "" : "0") + String.valueOf(bestTimeSeconds);
        bestTime = minutesB + ":" + secondsB;
        bestTimeText.setText(minutesB + ":" + secondsB);
        // Hands the formatted best time to the FlightTracker singleton. bindLevelStats does the
        // same for each list row, so the tracker keeps whichever value was set last.
        FlightTracker.getInstance().setFlightMode(bestTime);
        Log.d("BestTime", "Best Time is" + bestTime);
        int progress = (int) gamingProgress.getPoints();
        // Points are truncated to an int and become the progress of the bar currently being
        // filled. Even levels 2 to 10 fill every earlier bar to 100 and give the points to the
        // next one: level 6 with 40 points shows bars 1 and 2 full and bar 3 at 40. Odd levels set
        // only the icon, and levels outside 1 to 10 set nothing.
        switch (levelNo) {
            case 1:
                levelIcon.setImageResource(R.drawable.level1_icon);
                Log.d("LEVEL", "Level 1");
                break;
            case 2:
                levelIcon.setImageResource(R.drawable.level2_icon);
                progressBar1.setProgress(progress);
                Log.d("LEVEL", "Level 2");
                break;
            case 3:
                levelIcon.setImageResource(R.drawable.level3_icon);
                Log.d("LEVEL", "Level 3");
                break;
            case 4:
                levelIcon.setImageResource(R.drawable.level4_icon);
                progressBar1.setProgress(100);
                progressBar2.setProgress(progress);
                break;
            case 5:
                levelIcon.setImageResource(R.drawable.level5_icon);
                break;
            case 6:
                levelIcon.setImageResource(R.drawable.level6_icon);
                progressBar1.setProgress(100);
                progressBar2.setProgress(100);
                progressBar3.setProgress(progress);
                break;
            case 7:
                levelIcon.setImageResource(R.drawable.level7_icon);
                break;
            case 8:
                levelIcon.setImageResource(R.drawable.level8_icon);
                progressBar1.setProgress(100);
                progressBar2.setProgress(100);
                progressBar3.setProgress(100);
                progressBar4.setProgress(progress);
                break;
            case 9:
                levelIcon.setImageResource(R.drawable.level9_icon);
                break;
            case 10:
                levelIcon.setImageResource(R.drawable.level10_icon);
                progressBar1.setProgress(100);
                progressBar2.setProgress(100);
                progressBar3.setProgress(100);
                progressBar4.setProgress(100);
                progressBar5.setProgress(progress);
                break;
            default:
                break;
        }

        // Set the click listener for the edit button
        editButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Profile_Edit_Button", "Pilot profile edit button pressed");
            analytics.logEvent("Profile_Edit_Button", bundle);
            currentUserId = app.user.getUserId();
            tempProfilePath = null;
            developerCheckBox.setChecked(app.user.isDeveloper());
            usernameEdit.setText(app.user.getUserName());
            usernameEdit.setSelection(usernameEdit.getText().length());
            profileImage.setProfilePath(app.user.getUserProfilePath());
            profileImage.requestLayout();
            profileImage.invalidate();

            // Hides the personal card, buttons and header while the overlay is up. The overlay's
            // back button and Save Changes in onClick show them again.
            bottomCard.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            addPilotButton.setVisibility(View.GONE);
            saveChangesButton.setVisibility(View.VISIBLE);
            profileCard.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.startAnimation(slideInAnimation);
            cancelButton.setVisibility(View.GONE);

        });




        // Set the click listener for the share button
        shareButton.setOnClickListener(v -> {
            // Hides the edit and share buttons before the card is drawn so they are left out of
            // the image. They are shown again once the chooser has been started.
            editButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("Profile_share_btn", "Pilot Profile share button pressed");
            analytics.logEvent("Profile_share_btn", bundle);
            // Each share overwrites the same temp_image.png. If the write fails the file is null,
            // and shareFile then does nothing.
            File imageFile = saveBitmapToFile(createCardBitmap(profileCard), "temp_image.png");
            String shareText = "#ExampleDrones";
            shareFile(imageFile, shareText);
            editButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        });



        //frame Info
        frameInfoScroll = rootView.findViewById(R.id.frame_info_scroll);
        frameInfoButton = rootView.findViewById(R.id.button_info_frame);
        frameInfoCloseButton = rootView.findViewById(R.id.button_info_frame_close);
        frameImage = rootView.findViewById(R.id.frame_image);

        emailEdit = rootView.findViewById(R.id.emailEdit);
        nameEdit = rootView.findViewById(R.id.nameEdit);
        phoneEdit = rootView.findViewById(R.id.phoneEdit);
        dobEdit = rootView.findViewById(R.id.dobEdit);
        instituteEdit = rootView.findViewById(R.id.instituteEdit);
        saveButton = rootView.findViewById(R.id.saveBtn);
        TextView verifyEmailBtn = rootView.findViewById(R.id.verifyEmailBtn);
        TextView verifyPhoneBtn = rootView.findViewById(R.id.verifyPhoneBtn);

        bottomCard = rootView.findViewById(R.id.user_personal_bottom_card);
        buttonsLayout = rootView.findViewById(R.id.buttons_layout_personal);
        // The form starts locked, which the save button reads as view mode, so the first press
        // unlocks it.
        disableFields();

        // Switches the form using emailEdit's enabled state. While the form is editable, a press
        // saves and locks it and shows the double-tick image; while it is locked, a press unlocks
        // the fields and shows the edit image.
        saveButton.setOnClickListener(v -> {
            analytics.logEvent("UserPersonalEditBtnPressed", null);
            if (emailEdit.isEnabled()) {
                // SAVE STATE
                String email = emailEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String name = nameEdit.getText().toString();
                String dob = dobEdit.getText().toString();
                String institute = instituteEdit.getText().toString();

                Log.d("PROFILE_SAVE", "Trying to save - Email: " + email + ", Name: " + name +
                        ", Phone: " + phone + ", DOB: " + dob + ", Institute: " + institute);



                // The personal row is always keyed by this fixed id, whoever is signed in, and the
                // load further down reads the same key.
                String defaultUserId = "PLUTO_DEFAULT_USER";
                ContentValues values = new ContentValues();
                values.put("user_id", defaultUserId);
                values.put("email", email);
                values.put("name", name);
                values.put("phone", phone);
                // A blank date of birth is stored as SQL NULL. The other four fields are stored
                // exactly as typed, including empty text.
                String dobValue = dobEdit.getText().toString().trim();
                if (dobValue.isEmpty()) {
                    values.putNull("dob"); // store as NULL
                } else {
                    values.put("dob", dobValue);
                }
                Log.d("PROFILE_SAVE", "DOB = '" + dobEdit.getText().toString() + "'");
                values.put("institution", institute);

                // Makes sure a row exists before updating. If the query returns null or no row, an
                // empty row with this key is inserted so the update below has something to match.
                Cursor checkCursor = requireActivity().getContentResolver().query(
                        IxteraAviationContentProvider.userPersonalUri,
                        null,
                        "user_id = ?",
                        new String[]{defaultUserId},
                        null
                );

                if (checkCursor == null || !checkCursor.moveToFirst()) {
                    // Insert a default row with empty values
                    ContentValues initValues = new ContentValues();
                    initValues.put("user_id", defaultUserId);
                    initValues.put("email", "");
                    initValues.put("name", "");
                    initValues.put("phone", "");
                    initValues.put("dob", "");
                    initValues.put("institution", "");
                    requireActivity().getContentResolver().insert(IxteraAviationContentProvider.userPersonalUri, initValues);
                    Log.d("INIT_FIX", "Default user_personal inserted for: " + defaultUserId);
                }
                if (checkCursor != null) checkCursor.close();


                int rows = requireActivity().getContentResolver().update(
                        IxteraAviationContentProvider.userPersonalUri,
                        values,
                        "user_id = ?",
                        new String[]{defaultUserId}
                );

                Log.d("PROFILE_SAVE", "Update returned rows = " + rows);

                // Zero updated rows means no matching row was left after the earlier step.
                // Deleting every row with the key and then inserting the full values leaves a
                // single row, and observers of the URI are notified only on this path.
                if (rows == 0) {
                    requireActivity().getContentResolver().delete(
                            IxteraAviationContentProvider.userPersonalUri,
                            "user_id = ?",
                            new String[]{defaultUserId}
                    );

                    requireActivity().getContentResolver().insert(
                            IxteraAviationContentProvider.userPersonalUri,
                            values
                    );

                    Log.d("PROFILE_SAVE", "Insert finished.");
                    requireActivity().getContentResolver().notifyChange(IxteraAviationContentProvider.userPersonalUri, null);
                }

                // Locks the form and shows the done image before the remote write finishes. The
                // toast below appears whether or not Firestore later succeeds.
                disableFields();
                saveButton.setImageResource(R.drawable.ic_baseline_done_all_24);
                Log.d("PROFILE_SAVE", "Saved personal info. DOB: " + dob);

                // Replaces the userPersonalInfo document under users/{userId}/userLoginInfo with
                // the five values; set without merge drops any other field in that document. The
                // map key is institute while the local column is institution, and dob is sent as
                // trimmed text, empty rather than null.
                FirebaseFirestore.getInstance().collection("users")
                        .document(this.userId)
                        .collection("userLoginInfo")
                        .document("userPersonalInfo")
                        .set(new PersonalInfoMap(email, name, phone, dobValue, institute))
                        .addOnSuccessListener(aVoid -> Log.d("FirestoreSync", "✅ Personal info synced to Firestore"))
                        .addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to sync personal info", e));

                analytics.logEvent("UserPersonal_info_saved", null);
                Toast.makeText(getActivity(), "Personal info saved", Toast.LENGTH_SHORT).show();
            }
            else{
                    enableFields();
                    // Change tick back to edit icon
                    saveButton.setImageResource(R.drawable.ic_baseline_edit_24);
                }
        });
        // Starts the e-mail change. reauthenticateWithPhone sends the OTP to the phone number
        // already on the account, not the one in the form, and on success sets the account e-mail
        // to this text.
        verifyEmailBtn.setOnClickListener(v -> {
            String email = emailEdit.getText().toString().trim();

            reauthenticateWithPhone(email, requireActivity());
        });

        // Sends an OTP to the number typed in the form, and ProfilePhoneVerificationCallback
        // receives the outcome along with a reference to this fragment. A number without a leading
        // plus has +91 put in front before sending.
        verifyPhoneBtn.setOnClickListener(v -> {
            String phone = phoneEdit.getText().toString().trim();
            if (phone.isEmpty()) {
                Toast.makeText(getActivity(), "Please enter a phone number first", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!phone.startsWith("+")) {
                phone = "+91" + phone; // Default to India country code
            }

            Log.d("OTP_VERIFY", "Sending OTP to: " + phone);

            // The 60-second timeout limits how long Firebase waits to pick up the SMS code
            // automatically; after that, only manual entry of the code is left.
            PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                            .setPhoneNumber(phone)
                            .setTimeout(60L, TimeUnit.SECONDS)
                            .setActivity(requireActivity())
                            .setCallbacks(new ProfilePhoneVerificationCallback(PilotProfileFragment.this))
                            .build());

        });
        // Open a date picker for the date of birth
        dobEdit.setOnClickListener(v -> {
            // Only open if dobEdit is enabled (i.e., in edit mode)
            if (!dobEdit.isEnabled()) return;

            // Get current date to set as default in picker
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date, not on the stored date of birth.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Show DatePickerDialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(),
                    (view, selectedYear, selectedMonth, selectedDay) -> {
                        // Format selected date to DD/MM/YYYY
                        String formattedDate = String.format(
                                Locale.getDefault(),
                                "%02d/%02d/%04d",
                                selectedDay,
                                selectedMonth + 1, // Month is 0-indexed
                                selectedYear
                        );
                        // Picking 5 March 2001 arrives as month 2 and is written as 05/03/2001;
                        // this text is what the save stores as dob.
                        dobEdit.setText(formattedDate);
                    },
                    year, month, day
            );

            datePickerDialog.show();
        });
        // Fills the form from the fixed-key row once per view creation, turning null columns into
        // empty text. If no row exists, the fields keep their layout text and the verify buttons
        // keep their layout visibility.
        Cursor cursor = requireActivity().getContentResolver().query(
                IxteraAviationContentProvider.userPersonalUri,
                null,
                "user_id = ?",
                new String[]{"PLUTO_DEFAULT_USER"},
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            String dobValue = cursor.getString(cursor.getColumnIndexOrThrow("dob"));
            Log.d("PROFILE_CURSOR", "DOB FROM DB: " + dobValue);

            Log.d("DEBUG_COLUMNS", "Available columns: " + Arrays.toString(cursor.getColumnNames()));

            String emailVal = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            String nameVal = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String phoneVal = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
            String dobV = cursor.getString(cursor.getColumnIndexOrThrow("dob"));
            String instituteVal = cursor.getString(cursor.getColumnIndexOrThrow("institution"));
            Log.d("DEBUG_PROFILE", "etDob before set: " + dobEdit.getText().toString());
            emailEdit.setText(emailVal != null ? emailVal : "");
            phoneEdit.setText(phoneVal != null ? phoneVal : "");
            nameEdit.setText(nameVal != null ? nameVal : "");
            dobEdit.setText(dobV != null ? dobV : "");
            instituteEdit.setText(instituteVal != null ? instituteVal : "");
            Log.d("DEBUG_PROFILE", "Fetched - Email: " + emailVal + ", Phone: " + phoneVal + ", DOB: " + dobV + ", Institute: " + instituteVal);
            // A verify button is shown only when its stored value is null or empty, so a saved
            // e-mail or phone hides it from the next view creation on.
            verifyEmailBtn.setVisibility(emailVal == null || emailVal.isEmpty() ? View.VISIBLE : View.GONE);
            verifyPhoneBtn.setVisibility(phoneVal == null || phoneVal.isEmpty() ? View.VISIBLE : View.GONE);

            cursor.close();
        }

        // Adding in the height and width of the image the to handle the ScrollView
        LinearLayout.LayoutParams tabletParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000);

        // Both branches give the frame image full width and a fixed height of 2000 pixels, and the
        // surrounding ScrollView scrolls through that height.
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                2000);

        if (isTablet())
            frameImage.setLayoutParams(tabletParams);
        else
            frameImage.setLayoutParams(phoneParams);

        // Shows the frame-info scroll, its image and the close button together; the close listener
        // below hides the same three views.
        frameInfoButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("info_on_frames_btn", "pressed Info button in Pilot profile to get info on frames");
            analytics.logEvent("info_on_frames_btn", bundle);
            Log.d("Test", "info_btn_check");
            frameInfoScroll.setVisibility(View.VISIBLE);
            frameImage.setVisibility(View.VISIBLE);
            frameInfoCloseButton.setVisibility(View.VISIBLE);


        });
        frameInfoCloseButton.setOnClickListener( v-> {
            Bundle bundle = new Bundle();
            bundle.putString("info_on_frames_close_btn", "Pressed back btn in frame info");
            frameInfoScroll.setVisibility(View.GONE);
            frameImage.setVisibility(View.GONE);
            frameInfoCloseButton.setVisibility(View.GONE);

        });



        // community icons
         discordButton = rootView.findViewById(R.id.button_discord);
         instagramButton = rootView.findViewById(R.id.button_instagram);
         whatsAppButton = rootView.findViewById(R.id.button_whatsApp);

        // Each community button opens its link in whatever app handles ACTION_VIEW for it, then
        // logs the press under its own event name.
        discordButton.setOnClickListener(v -> {
            Uri discordLink = Uri.parse("https://community.example/discord");
            Intent joinDiscord = new Intent(Intent.ACTION_VIEW, discordLink);
            startActivity(joinDiscord);
            Bundle bundle = new Bundle();
            bundle.putString("discord_Join_community_btn", "Pressed discord join community button");
            analytics.logEvent("discord_Join_community_btn", bundle);


        });

        instagramButton.setOnClickListener(v -> {
            Uri instagramLink = Uri.parse("https://community.example/instagram");
            Intent joinInstagram = new Intent(Intent.ACTION_VIEW, instagramLink);
            startActivity(joinInstagram);
            Bundle bundle = new Bundle();
            bundle.putString("instagram_Join_community_btn", "Pressed instagram join community button");
            analytics.logEvent("instagram_Join_community_btn", bundle);

        });

        whatsAppButton.setOnClickListener(v -> {
            Uri whatsAppLink = Uri.parse("https://community.example/form");
            Intent joinWhatsApp = new Intent(Intent.ACTION_VIEW, whatsAppLink);
            startActivity(joinWhatsApp);
            Bundle bundle = new Bundle();
            bundle.putString("whatsApp_Join_community_btn", "Pressed whatsapp join community button");
            analytics.logEvent("whatsApp_Join_community_btn", bundle);

        });

        flightLogButton= rootView.findViewById(R.id.button_flight_log);
        // Opens FlightLogActivity on top of the host activity.
        flightLogButton.setOnClickListener(v -> {
            Intent openFlightLog = new Intent(getActivity(), FlightLogActivity.class);
            startActivity(openFlightLog);
            Bundle bundle = new Bundle();
            bundle.putString("flight_log_btn", "Pressed flightLog button");
            analytics.logEvent("flight_log_btn", bundle);
        });


        // On API 28 and later, waits for a layout pass and then gives the container a left margin
        // as wide as the first cutout rectangle. The listener removes itself only after applying
        // that margin; when there is no cutout, it stays registered and checks again on every
        // layout pass.
        if (Build.VERSION.SDK_INT >= 28) // DisplayCutout is available from API 28
        {
            // Gives the container an extra left margin to account for the notch
            View container1 = rootView.findViewById(R.id.relative_layout_fragment_pilot_profile);

            container1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();

                    if (displayCutout != null){

                        if (displayCutout.getBoundingRects().size() > 0) {

                            Rect rect = displayCutout.getBoundingRects().get(0);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // A first rectangle 80 pixels wide gives an 80-pixel left margin; the
                            // new params fill the parent in both directions.
                            layoutParams.setMargins(rect.width(), 0, 0, 0);

                            container1.setLayoutParams(layoutParams);

                            container1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }


        // Loading slide_in and slide_out animations
        slideInAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_bottom);
        // The overlay and cancel button are hidden when the slide-out ends rather than when it
        // starts, so the animation stays visible. Save Changes also runs this animation on
        // bottomCard, which triggers this same listener.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelButton.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Obtain references to UI components
        usernameEdit = rootView.findViewById(R.id.edittext_pilot_name_dialog_create_pilot_profile);
        nameInputLayout = rootView.findViewById(R.id.textinputlayout_pilot_name_dialog_create_pilot_profile);
        // The overlay's back button closes it through the matching case in onClick.
        rootView.findViewById(R.id.imagebutton_back_activity_pilot_profile).setOnClickListener(this);
        overlayLayout = rootView.findViewById(R.id.relative_layout_crete_pilot_profile);

        cancelButton = rootView.findViewById(R.id.button_cancel_pilot_profile_in_dialog_create_pilot_profile);
        cancelButton.setOnClickListener(this);

        addPilotButton = rootView.findViewById(R.id.button_add_pilot_in_dialog_create_pilot_profile);
        addPilotButton.setOnClickListener(this);

        saveChangesButton = rootView.findViewById(R.id.button_save_changes_in_dialog_create_pilot_profile);
        saveChangesButton.setOnClickListener(this);

        developerCheckBox = rootView.findViewById(R.id.checkbox_developer_dialog_create_pilot_profile);
        // Loads the font file from the app's assets and applies it to the developer checkbox.
        Typeface tfSpeed = Typeface.createFromAsset(requireActivity().getAssets(), "font/montserrat.ttf");
        developerCheckBox.setTypeface(tfSpeed);

        profileImage = rootView.findViewById(R.id.circularimage_avatar_capture_activity_edit_pilot);
        profileImage.setOnClickListener(this);

        // Initialize adapter
        adapter = new PilotListAdapter(requireActivity(), null);
        // The stored pilots' list shows the adapter's rows; the loader started below fills it.
        RecyclerView pilotList = rootView.findViewById(R.id.recyclerview_pilots);
        pilotList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        pilotList.setAdapter(adapter);

        // If activity has started to add new pilot
        if (addPilotMode) {
            developerCheckBox.setChecked(false);
            addPilotButton.setEnabled(false);
            addPilotButton.setVisibility(View.VISIBLE);
            saveChangesButton.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }


        // Initialize variables
        cameraOptions = new String[]{"Take photo", "Choose Photo", "Cancel"};
        // cameraOptions is shown when the overlay has no avatar, and photoOptions, with its Remove
        // entry, when it has one. The listeners in onClick act on the position tapped, so
        // reordering these arrays changes what each entry does.
        photoOptions = new String[]{"Take photo", "Choose Photo", "Remove Photo", "Cancel"};
        usersUri = IxteraAviationContentProvider.userUri;

        // Start loader
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // Set listener for EditText to handle empty input
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    saveChangesButton.setEnabled(false);
                    addPilotButton.setEnabled(false);
                    nameInputLayout.setError("User Name can not be empty");
                } else {
                    saveChangesButton.setEnabled(true);
                    addPilotButton.setEnabled(true);
                    nameInputLayout.setError(null);
                }
            }
        });

        // Prompting user to rate the App
        ratingPrompt = new RateHelper();
        // The dialog opens on every view creation for which shouldShowRateDialog is true.
        ratingPrompt.init(requireContext());
        if (ratingPrompt.shouldShowRateDialog()) {
            showRatingDialog();
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Method to find if the device is a tablet or a smartphone
     * @return Boolean value of tablet check
     */
    private Boolean isTablet() {
        // Counts a device as a tablet when its smallest screen width is at least 720 dp, a value
        // that stays the same when the screen rotates.
        return getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * On click call for the Add Pilot and Save Changes button
     * @param view The view clicked
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id the clicks that onCreateView registers with this fragment: the
        // overlay's back, Cancel, Save Changes and Add Pilot buttons, and the avatar image.
        switch (view.getId()) {
            // Handle the click event for the "Back" button
            case R.id.imagebutton_back:
                requireActivity().finish();
                break;

            // Close the create/edit overlay and show the profile again
            case R.id.imagebutton_back_activity_pilot_profile:
                // Slides the overlay out and shows the profile views again; nothing typed in the
                // overlay is saved or cleared.
                overlayLayout.startAnimation(slideOutAnimation);
                bottomCard.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.VISIBLE);
                profileCard.setVisibility(View.VISIBLE);
                break;

                // Handle the click event for the "Cancel" button
            case R.id.button_cancel_pilot_profile_in_dialog_create_pilot_profile:
                // Resets the overlay into an empty add-pilot form: no avatar, no name, developer
                // unchecked, and Add Pilot disabled until a name is typed.
                profileImage.setProfilePath(null);
                profileImage.requestLayout();
                profileImage.invalidate();

                developerCheckBox.setChecked(false);
                usernameEdit.setText("");
                nameInputLayout.setError(null);

                addPilotButton.setEnabled(false);
                addPilotButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);
                overlayLayout.startAnimation(slideInAnimation);
                cancelButton.setVisibility(View.GONE);

                Bundle flipeventBundle = new Bundle();
                analytics.logEvent("FLIP_EVENT",flipeventBundle);
            break;
            // Handle the click event for the "Save Changes" button
            case R.id.button_save_changes_in_dialog_create_pilot_profile:
                ContentValues contentValues;
                // The overlay and bottomCard both run slideOutAnimation, while the header card and
                // buttons become visible at once.
                overlayLayout.startAnimation(slideOutAnimation);
                bottomCard.setVisibility(View.VISIBLE);
                bottomCard.startAnimation(slideOutAnimation);

                profileCard.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.VISIBLE);
                Log.d("SaveBtnTest","Save Button pressed");
                Bundle saveBtnBundle = new Bundle();
                saveBtnBundle.putString("ChangesSaved","Changes were Saved");
                analytics.logEvent("Profile_Changes_Saved",saveBtnBundle);


                try {
                    // tempProfilePath decides what happens to the photo. Non-null means it was
                    // changed or removed: a removed photo, leaving profileImage without a path,
                    // stores a null path, and otherwise the scratch file is copied to the pilot's
                    // own file, whose path createProfileFile puts in profilePath. Null means
                    // untouched, so only the name and developer flag are written and the stored
                    // path stays.
                    if (tempProfilePath != null) {

                        if (profileImage.getProfilePath() == null) {
                            profilePath = null;
                        } else {
                            DeviceUtils.copyFile(new File(tempProfilePath), createProfileFile(currentUserId));
                        }
                        contentValues = User.toContentValues(currentUserId, usernameEdit.getText().toString(), profilePath, developerCheckBox.isChecked(), "null");
                        analytics.logEvent("DP_CHANGE",null);
                    } else {
                        contentValues = new ContentValues();
                        contentValues.put("user_id", currentUserId);
                        contentValues.put("user_name", usernameEdit.getText().toString());
                        contentValues.put("is_developer", developerCheckBox.isChecked());
                    }
                    // The local row is matched on currentUserId; the Firestore update that follows
                    // targets the userId field and runs only when the header pilot was edited.
                    requireActivity().getContentResolver().update(IxteraAviationContentProvider.userUri, contentValues, "user_id = ?", new String[]{currentUserId});
                    // The header card shows app.user: its saved name shows at once.
                    if (currentUserId.equals(app.user.getUserId())) {
                        nameText.setText(usernameEdit.getText().toString());
                        FirebaseFirestore.getInstance().collection("users")
                                .document(userId)
                                .collection("userLoginInfo")
                                .document("info")
                                .update("username", usernameEdit.getText().toString(), "isDeveloper",developerCheckBox.isChecked())
                                .addOnSuccessListener(aVoid -> Log.d("FirestoreSync", "✅ Profile updated in Firestore"))
                                .addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to update Firestore", e));
                    }

                } catch (IOException e) {
                    DeviceUtils.showToast("Unknown error occurred", requireActivity());
                    e.printStackTrace();
                }


                break;
            // Handle the click event for the "Add Pilot" button
            case R.id.button_add_pilot_in_dialog_create_pilot_profile:
                // Slides the overlay out and creates a pilot under a new id made of "pluto_user"
                // followed by the current time in milliseconds.
                overlayLayout.startAnimation(slideOutAnimation);

                ContentValues userContentValues;

                ContentValues gamingProgress;
                ContentValues userSettings;
                try {
                    String random = "pluto_user"+System.currentTimeMillis();
                    // A chosen photo is copied to the new id's file, which also sets profilePath.
                    // Without one, profilePath is cleared so that a path left over from an earlier
                    // save is not written for this pilot.
                    if (tempProfilePath != null) {
                        DeviceUtils.copyFile(new File(tempProfilePath), createProfileFile(random));
                    } else {
                        profilePath = null;
                    }

                    // Writes the three rows a pilot needs: the user row, flight settings with
                    // fixed defaults, and gaming progress at level 1 with zero points and times.
                    // An IOException from the copy skips all three inserts.
                    userContentValues = User.toContentValues(random, usernameEdit.getText().toString(), profilePath, developerCheckBox.isChecked(), "null");
                    requireActivity().getContentResolver().insert(IxteraAviationContentProvider.userUri, userContentValues);
                    userSettings = UserSettings.toFullContentValues(random, 0, 0, 0, false, false, true, true, "theme_001");
                    requireActivity().getContentResolver().insert(IxteraAviationContentProvider.flightSettingsUri, userSettings);
                    gamingProgress = GamingProgress.toContentValues(random, 1, 0.0F, 0.0F, 0.0F);
                    requireActivity().getContentResolver().insert(IxteraAviationContentProvider.gamingUri, gamingProgress);
                    analytics.logEvent("ADD_PILOT",null);
                } catch (IOException e) {
                    DeviceUtils.showToast("Unknown error occurred", requireActivity());
                    e.printStackTrace();
                }

                break;

            // Offers three choices when the overlay has no avatar, and four, adding Remove, when
            // it has one. The camera and gallery paths end in onActivityResult, or in
            // onRequestPermissionsResult when gallery access is missing.
            case R.id.circularimage_avatar_capture_activity_edit_pilot:

                Log.d("AddImageTest", "Add Pilot Profile");
                String avatartext = profileImage.getProfilePath() == null? "avatar":"avatar exists";
                Bundle avatarBundle= new Bundle();
                avatarBundle.putString("Pressed_Image_Change_Profile","Used Change Image Button");
                analytics.logEvent("Pressed_Image_Change_Profile", avatarBundle);
                // Open a dialog to select a profile photo
                DialogInterface.OnClickListener optionsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // The camera app writes into the scratch file through a
                                // FileProvider URI, and the write and read grants let it use that
                                // URI. The authority string must match the provider declared in
                                // the manifest. If no camera app resolves, nothing happens; if the
                                // file cannot be made, only the toast appears.
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                                    File pictureFile = null;

                                    try {
                                        pictureFile = createTempProfileFile();
                                    } catch (IOException ex) {
                                        DeviceUtils.showToast("Something went wrong. Please try again", requireActivity());
                                    }

                                    if (pictureFile != null) {

                                        Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.ixtera.controller.fileprovider", pictureFile);
                                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                                        startActivityForResult(takePictureIntent, 79);
                                    }
                                }

                                break;

                            case 1:
                                ArrayList<String> notGrantedPermissions = new ArrayList<>();
                                String[] permissions;
                                boolean accessGranted = true;

                                // From API 33, gallery reading needs READ_MEDIA_IMAGES; before
                                // that it needs READ_EXTERNAL_STORAGE.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                    permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                                else
                                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};


                                for (String permission : permissions) {
                                    if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                                        notGrantedPermissions.add(permission);
                                        accessGranted = false;
                                    }
                                }

                                // With access, the picker opens under request 59. Otherwise the
                                // missing permission is requested under 82, and
                                // onRequestPermissionsResult opens the picker after a grant.
                                if (accessGranted) {
                                    Intent captureImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(captureImage, 59);
                                } else
                                    requestPermissions(notGrantedPermissions.toArray(new String[0]), 82);
                                break;
                        }
                    }
                };

                // Positions follow photoOptions: 0 camera and 1 gallery as above, 2 removes the
                // photo, and 3 (Cancel) only closes the dialog.
                DialogInterface.OnClickListener chooseImageListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which==0){
                            //camera code
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                                File pictureFile = null;

                                try {
                                    pictureFile = createTempProfileFile();
                                } catch (IOException ex) {
                                    DeviceUtils.showToast("Something went wrong. Please try again", requireActivity());
                                }

                                if (pictureFile != null) {

                                    Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.ixtera.controller.fileprovider", pictureFile);
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(takePictureIntent, 79);
                                }
                            }
                        }
                        else if (which==1){
                            //gallery code
                            ArrayList<String> notGrantedPermissions = new ArrayList<>();
                            String[] permissions;
                            boolean accessGranted = true;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                            else
                                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};


                            for (String permission : permissions) {
                                if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                                    notGrantedPermissions.add(permission);
                                    accessGranted = false;
                                }
                            }

                            if (accessGranted) {
                                Intent captureImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(captureImage, 59);
                            } else
                                requestPermissions(notGrantedPermissions.toArray(new String[0]), 82);
                        }
                        else if (which==2){
                            //remove photo code
                            profileImage.setProfilePath(null);
                            profileImage.requestLayout();
                            profileImage.invalidate();
                            // The "remove" marker makes tempProfilePath non-null while
                            // profileImage has no path, which the Save Changes case reads as a
                            // request to store a null path.
                            tempProfilePath = "remove";

                        }
                    }
                };

                // Display the dialog for profile photo selection
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                if (avatartext == "avatar") {
                    builder.setItems(cameraOptions, optionsListener);
                }
                else{
                    builder.setItems(photoOptions,chooseImageListener);
                }

                builder.create().show();

                break;
            default:
                break;

        }
    }

    /**
     * Method to handle permission requests - Read External Storage
     * @param requestCode Int request code
     * @param permissions permission string
     * @param results Result of permissions check
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {

        // Only request 82, from the gallery choice, is handled. A grant of the first permission
        // opens the picker under request 59; a denial shows a toast.
        switch (requestCode) {
            case 82: {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionRequested = true;
                    Intent captureImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(captureImage, 59);
                } else
                    Toast.makeText(getActivity(), "Grant permission to select photo from your device Gallery", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to do a call for results of an activity
     * @param requestCode Request Code of the Activity called
     * @param resultCode Result Code for the Activity called
     * @param data Bundle information for Activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 79 is the camera: the photo is already in the scratch file whose path
        // createTempProfileFile stored, so showing it is enough. Request 59 is the gallery. A
        // cancelled result changes nothing in either case.
        switch(requestCode){
            case 79:
                if (resultCode == Activity.RESULT_OK){
                    profileImage.setProfilePath(tempProfilePath);
                    profileImage.requestLayout();
                    profileImage.invalidate();
                }
                break;
            case 59:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();

                    if (selectedImage == null) {
                        DeviceUtils.showToast("Something went wrong. Please try again", requireActivity());
                        return;
                    }

                    // Reads the chosen image's file path from the media DATA column and copies
                    // that file into the scratch file, which Save Changes or Add Pilot later reads
                    // through tempProfilePath. If the copy fails, the toast shows but the preview
                    // is still pointed at the scratch path.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor cursor = requireActivity().getContentResolver().query(selectedImage, filePath, null, null, null);

                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                        cursor.moveToFirst();

                        String imagePath = cursor.getString(columnIndex);
                        cursor.close();

                        try {
                            DeviceUtils.copyFile(new File(imagePath), createTempProfileFile());
                        } catch (IOException e) {
                            DeviceUtils.showToast("Choose profile photo again", requireActivity());
                            e.printStackTrace();
                        }

                        profileImage.setProfilePath(tempProfilePath);
                        profileImage.requestLayout();
                        profileImage.invalidate();
                    }
                }
        }

    }

    /**
     * Method to create bitmap of the profile card - used when sharing
     * @param cardView the user profile card
     * @return The bitmap formed for the user details
     */
    private Bitmap createCardBitmap(CardView cardView) {

        // Renders the card at its current laid-out size. createBitmap rejects a zero width or
        // height, so the card must have been laid out first. The bitmap is filled with the
        // miniWindow colour so that areas the card leaves transparent, such as rounded corners,
        // are not left clear in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);

        bitmap.eraseColor(ContextCompat.getColor(requireContext(), R.color.miniWindow));

        Canvas canvas = new Canvas(bitmap);
        cardView.draw(canvas);

        return bitmap;
    }

    /**
     * Creates the avatar file of a pilot and stores its path
     * @param iteration User id used in the file name
     * @return The file with the profile image
     */
    private File createProfileFile(String iteration) {
        // Places the per-pilot avatar file in the app's external Pictures folder, named with a
        // leading dot and the id, and records its path in profilePath as a side effect. The file
        // exists only once something writes to it.
        File imageDirectory = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File temp = new File(imageDirectory, "." + iteration + ".jpg");
        profilePath = temp.getAbsolutePath();
        return temp;
    }
    /**
     * A single fixed scratch file serves both camera and gallery, so each new photo replaces the
     * previous one. Its path goes into tempProfilePath, which marks the overlay's photo as
     * changed.
     */
    private File createTempProfileFile() throws IOException {
        File imageDirectory = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File temp = new File(imageDirectory, ".temp_user_dp.jpg");
        tempProfilePath = temp.getAbsolutePath();
        return temp;
    }


    /**
     * emailEdit's enabled state is the save button's mode flag, so this method and enableFields
     * must keep all five fields in step.
     */
    private void disableFields() {
        emailEdit.setEnabled(false);
        nameEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        dobEdit.setEnabled(false);
        instituteEdit.setEnabled(false);
    }

    private void enableFields() {
        emailEdit.setEnabled(true);
        nameEdit.setEnabled(true);
        phoneEdit.setEnabled(true);
        dobEdit.setEnabled(true);
        instituteEdit.setEnabled(true);
    }


    /**
     * Method for the creation of the Activity intent
     * @param context Activity context
     * @param isAddPilot to detect change in profile or addition of new profile
     * @return The intent to create the Activity
     */
    public static Intent createIntent(Context context, boolean isAddPilot) {
        // Starts the host activity with the ArgIsAddPilot extra, which readArguments reads back
        // when the fragment's view is created.
        Intent pilotIntent = new Intent(context, ProfileHostActivity.class);
        pilotIntent.putExtra("ArgIsAddPilot", isAddPilot);
        return pilotIntent;
    }

    /**
     * Reads whether the screen was opened to add a new pilot
     * @param savedInstanceState Saved state of the instance
     */
    private void readArguments(Bundle savedInstanceState) {
        // savedInstanceState is not consulted; the mode comes only from the host activity's
        // intent, defaulting to false.
        Intent intent = requireActivity().getIntent();
        addPilotMode = intent.getBooleanExtra("ArgIsAddPilot", false);

    }

    /**
     * Adds the verified phone credential to the signed-in Firebase account. Either outcome only
     * shows a toast; nothing local changes.
     */
    final void linkPhone(PhoneAuthCredential credential, Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(activity, "No authenticated user", Toast.LENGTH_SHORT).show();
            return;
        }

        user.linkWithCredential(credential)
                .addOnSuccessListener(result ->
                        Toast.makeText(activity, "Phone linked successfully!", Toast.LENGTH_SHORT).show()
                )
                .addOnFailureListener(e -> {
                    Toast.makeText(activity, "Failed to link phone: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.e("LINK_PHONE", "Link failed", e);
                });
    }

    /**
     * OTP entry for the phone-verify path. A blank code shows a toast and makes no call; otherwise
     * code and verificationId go to PhoneAuthProvider.getCredential and the result to linkPhone.
     */
    final void showOtpDialogForLink(Activity activity, String verificationId) {
        EditText otpInput = new EditText(activity);
        otpInput.setHint("Enter OTP");

        // Pressing Verify closes the dialog whatever the outcome, so a blank code ends with only
        // the toast.
        new AlertDialog.Builder(activity)
                .setTitle("Verify Phone")
                .setMessage("Enter the OTP sent to your phone")
                .setView(otpInput)
                .setPositiveButton("Verify", (dialog, which) -> {
                    String code = otpInput.getText().toString().trim();
                    if (code.isEmpty()) {
                        Toast.makeText(activity, "OTP is empty", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                    linkPhone(credential, activity);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
    /**
     * Re-authenticates with the phone credential before setting the account e-mail, because
     * Firebase can refuse an e-mail change for a sign-in that is not recent. Each outcome shows a
     * toast and logs its own event; the local personal row is not touched here.
     */
    private void linkEmail(PhoneAuthCredential credential, String email, Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        user.reauthenticate(credential)
                .addOnSuccessListener(reauthResult -> {
                    user.updateEmail(email)
                            .addOnSuccessListener(emailUpdateResult -> {
                                Toast.makeText(activity, "Email linked successfully!", Toast.LENGTH_SHORT).show();
                                analytics.logEvent("Email_linked_user_personal", null);
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(activity, "Email update failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                analytics.logEvent("Email_update_failed_user_personal", null);
                            });
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(activity, "Re-authentication failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    analytics.logEvent("Re_auth_failed_user_personal", null);
                });
    }
    /**
     * Verifies the phone number already on the Firebase account, not the form's phone field, so an
     * account without one gets a toast and stops. Instant or automatic verification goes straight
     * to linkEmail; otherwise onCodeSent opens showOtpDialog, whose entered code also ends in
     * linkEmail.
     */
    private void reauthenticateWithPhone(String email, Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || email == null || email.trim().isEmpty()) {
            Toast.makeText(activity, "User not logged in or email is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumber = user.getPhoneNumber();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Toast.makeText(activity, "Phone number not available for re-authentication", Toast.LENGTH_SHORT).show();
            return;
        }

        PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Auto-verification, link directly
                linkEmail(credential, email, activity);
                analytics.logEvent("Email_verified_user_personal", null);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Show OTP dialog
                showOtpDialog(activity, verificationId, email);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast.makeText(activity, "OTP failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                analytics.logEvent("Phone_verification_failed_user_personal", null);
            }
        };

        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phoneNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(callbacks)
                .build());
    }

    /**
     * Works like showOtpDialogForLink, but the credential goes to linkEmail together with the
     * e-mail captured when the flow started.
     */
    private void showOtpDialog(Activity activity, String verificationId, String email) {
        EditText otpInput = new EditText(activity);
        otpInput.setHint("Enter OTP");

        new AlertDialog.Builder(activity)
                .setTitle("Verify Phone")
                .setMessage("Enter the OTP sent to your phone")
                .setView(otpInput)
                .setPositiveButton("Verify", (dialog, which) -> {
                    String code = otpInput.getText().toString().trim();
                    if (code.isEmpty()) {
                        Toast.makeText(activity, "OTP is empty", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                    linkEmail(credential, email, activity);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Writes the bitmap as PNG into the app's external Pictures folder under fileName, replacing
     * any earlier file; because PNG is lossless, the quality value has no effect. Returns null if
     * opening or writing the file throws.
     */
    private File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File filesDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(filesDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return imageFile;
    }

    /**
     * Wraps the file in a content URI through the same FileProvider authority as the camera path
     * and offers it, with the hashtag text, in a chooser. The read grant lets the chosen app open
     * the file, and a null or missing file does nothing.
     */
    private void shareFile(File imageFile, String shareText) {
        if (imageFile != null && imageFile.exists()) {
            Uri imageUri = FileProvider.getUriForFile(requireActivity(), "com.ixtera.controller.fileprovider", imageFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }


    /**
     * Adapter listing the stored pilots with their level details
     */
    private class PilotListAdapter extends CursorRecyclerAdapter {
            private LayoutInflater inflater;

            PilotListAdapter(Context context, Cursor cursor) {
                super(context, cursor);
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            }

            private Boolean isTablet() {
                return PilotProfileFragment.this.getResources().getConfiguration().smallestScreenWidthDp >= 720;
            }

            @Override
            public PilotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // Uses the same 720 dp smallest-width test as the fragment to pick the tablet or
                // phone row layout.
                if (isTablet()) {
                    View view = inflater.inflate(R.layout.list_item_pilot_tablet, parent, false);
                    return new PilotViewHolder(view);
                } else {
                    View view = inflater.inflate(R.layout.list_item_pilot, parent, false);
                    return new PilotViewHolder(view);
                }

            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {

                // Binds one stored pilot. The id and developer flag are kept on the holder because
                // the edit and delete listeners, made once per holder, read them at click time and
                // so act on whichever pilot the holder shows at that moment.
                PilotViewHolder holder = (PilotViewHolder) viewHolder;
                holder.isDeveloper = cursor.getInt(cursor.getColumnIndexOrThrow("is_developer")) == 1;
                holder.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                // Row controls depend on who is signed in. Under PLUTO_DEFAULT_USER, rows are left
                // as laid out, except that the default pilot's own delete icon is disabled and
                // dimmed to 0.4. Under any other pilot, both the edit and delete icons are hidden
                // on the row.
                if (app.user.getUserId().equals("PLUTO_DEFAULT_USER")) {
                    if (holder.userId.equals("PLUTO_DEFAULT_USER")) {
                        holder.deleteIcon.setEnabled(false);
                        holder.deleteIcon.setAlpha(0.4f);
                    }
                } else {
                    holder.deleteIcon.setVisibility(View.INVISIBLE);
                    holder.editIcon.setVisibility(View.INVISIBLE);
                }


                holder.nameText.setText(cursor.getString(cursor.getColumnIndex("user_name")));
                holder.avatarImage.setProfilePath(cursor.getString(cursor.getColumnIndexOrThrow("user_profile_path")));
                // String.valueOf turns a null column into the text "null". Every bound row sets
                // the FlightTracker session tag and id, so after scrolling they hold the avatar
                // path and name of the row bound last.
                String avatarPath = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("user_profile_path")));
                String name = String.valueOf(cursor.getString(cursor.getColumnIndex("user_name")));
                final FlightTracker tracker = FlightTracker.getInstance();
                tracker.setSessionTag(avatarPath);
                tracker.setSessionId(name);

                holder.avatarImage.requestLayout();


                if (holder.isDeveloper)
                    holder.verifiedIcon.setVisibility(View.VISIBLE);
                else
                    holder.verifiedIcon.setVisibility(View.INVISIBLE);

                // The lookup goes through the adapter's context and this row's id, so each row
                // shows its own pilot's progress, not the header pilot's.
                GamingProgress gamingProgress = GamingProgress.findByUserId(context, holder.userId);
                // A stored pilot without a gaming row (one that another screen made) shows no
                // rank or times rather than stopping the list.
                if (gamingProgress != null) {
                    bindLevelStats(gamingProgress, holder);
                }
            }

            /**
             * Caches one row's views and the pilot it shows. Every listener is set once in the
             * constructor and reads userId, isDeveloper and the views at click time.
             */
            class PilotViewHolder extends RecyclerView.ViewHolder {
                TextView nameText, bestTimeText, levelText, flightTimeText;
                CircularImageView avatarImage;
                ImageView deleteIcon, editIcon;
                ImageView verifiedIcon;
                boolean isDeveloper;
                String userId;
                ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
                ImageView levelIcon;
                ImageButton shareButton;
                CardView card;

                PilotViewHolder(View view) {
                    super(view);
                    nameText = view.findViewById(R.id.textview_pilot_name_list_item_pilot);
                    flightTimeText = view.findViewById(R.id.textview_pilot_total_flight_time);
                    bestTimeText = view.findViewById(R.id.textview_pilot_best_time);
                    levelText = view.findViewById(R.id.textview_pilot_level_list_item_pilot);
                    avatarImage = view.findViewById(R.id.imageview_user_avatar);
                    deleteIcon = view.findViewById(R.id.imagebutton_delete_list_item_pilot);
                    editIcon = view.findViewById(R.id.button_edit_pilot);
                    verifiedIcon = view.findViewById(R.id.imageview_verified_developer_list_item_pilot);
                    progressBar1 = view.findViewById(R.id.progressbar_level1);
                    progressBar2 = view.findViewById(R.id.progressbar_level2);
                    progressBar3 = view.findViewById(R.id.progressbar_level3);
                    progressBar4 = view.findViewById(R.id.progressbar_level4);
                    progressBar5 = view.findViewById(R.id.progressbar_level5);
                    levelIcon = view.findViewById(R.id.imageview_icon_level);
                    shareButton = view.findViewById(R.id.button_share);
                    card = view.findViewById(R.id.list_item_pilot);

                    // Hides the row's edit and share buttons while drawing so they are left out of
                    // the image, as the header's share does.
                    shareButton.setOnClickListener(v -> {
                        editIcon.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putString("Profile_share_btn", "Pilot Profile share button pressed");
                        analytics.logEvent("Profile_share_btn", bundle);
                        File imageFile = saveBitmapToFile(createCardBitmap(card), "temp_image.png");
                        String shareText = "#ExampleDrones";
                        shareFile(imageFile, shareText);
                        editIcon.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                    });


                    // Opens the overlay for this row's pilot. currentUserId takes the row's id so
                    // Save Changes updates that pilot, and the name and avatar are copied from
                    // what the row shows rather than read again from the database.
                    view.findViewById(R.id.button_edit_pilot).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Profile_Edit_Button", "Pilot profile edit button pressed");
                            analytics.logEvent("Profile_Edit_Button", bundle);
                            Log.d("EditTest", "Profile Edit button");
                            currentUserId = userId;
                            tempProfilePath = null;
                            developerCheckBox.setChecked(isDeveloper);
                            usernameEdit.setText(nameText.getText());
                            usernameEdit.setSelection(usernameEdit.getText().length());
                            addPilotButton.setVisibility(View.GONE);
                            saveChangesButton.setVisibility(View.VISIBLE);
                            overlayLayout.setVisibility(View.VISIBLE);
                            overlayLayout.startAnimation(slideInAnimation);
                            bottomCard.setVisibility(View.GONE);
                            profileCard.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            profileImage.setProfilePath(avatarImage.getProfilePath());
                            profileImage.requestLayout();
                            profileImage.invalidate();

                        }
                    });
                    view.findViewById(R.id.imagebutton_delete_list_item_pilot).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks for confirmation first; YES removes the pilot by user_id
                            // through three URIs, and NO only closes the dialog.
                            AlertDialog dialog = new AlertDialog.Builder(PilotProfileFragment.this.getActivity()).create();
                            dialog.setMessage("Do you really want to delete this profile? Warning: All your data will be erased.");
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Removes the pilot's rows from the same three tables Add
                                    // Pilot fills: the provider deletes all three through
                                    // userProfileUri, and nothing through the other two.
                                    PilotProfileFragment.this.requireActivity().getContentResolver().delete(IxteraAviationContentProvider.userProfileUri, "user_id = ?", new String[]{userId});
                                    PilotProfileFragment.this.requireActivity().getContentResolver().delete(IxteraAviationContentProvider.flightSettingsUri, "user_id = ?", new String[]{userId});
                                    PilotProfileFragment.this.requireActivity().getContentResolver().delete(IxteraAviationContentProvider.gamingUri, "user_id = ?", new String[]{userId});
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                }

                /**
                 * Draws this row's card the same way the fragment's createCardBitmap draws the
                 * header card, so the card must likewise have been laid out.
                 */
                private Bitmap createCardBitmap(CardView cardView) {

                    Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);

                    bitmap.eraseColor(ContextCompat.getColor(PilotProfileFragment.this.requireContext(), R.color.miniWindow));

                    Canvas canvas = new Canvas(bitmap);
                    cardView.draw(canvas);

                    return bitmap;
                }

                /**
                 * Writes under the same temp_image.png name as the header share, so each share
                 * replaces the previous image.
                 */
                private File saveBitmapToFile(Bitmap bitmap, String fileName) {
                    File filesDir = PilotProfileFragment.this.requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File imageFile = new File(filesDir, fileName);

                    try {
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    return imageFile;
                }

                /**
                 * Offers the file through a chooser like the fragment's shareFile, starting it
                 * through the fragment from inside the holder.
                 */
                private void shareFile(File imageFile, String shareText) {
                    if (imageFile != null && imageFile.exists()) {
                        Uri imageUri = FileProvider.getUriForFile(PilotProfileFragment.this.requireActivity(), "com.ixtera.controller.fileprovider", imageFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        PilotProfileFragment.this.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    }
                }

            }
        }

    /**
     * Method to link the pilot user with the details to be shown on the Profile card
     * @param level Status of the level completed
     * @param viewHolder the details for the level
     */
    private void bindLevelStats(GamingProgress level, PilotListAdapter.PilotViewHolder viewHolder) {
        // Applies the header's rules to one list row: total time in hours with a fraction shown as
        // hh:mm:ss, best time in minutes shown as mm:ss, and even levels filling bars. For a total
        // of 0.5 hours and a best of 1.75 minutes, the row shows 00:30:00 and 01:45.
        int currentLevel = level.getLevelNo();
        viewHolder.levelText.setText((CharSequence) app.rankNames.get(currentLevel));

        int totalFlightHours = (int) level.getTotalFlightTime();
        int totalFlightMinutes = (int) (60 * (level.getTotalFlightTime() - totalFlightHours));
        int totalFlightSeconds = (int) (60 * (60 * (level.getTotalFlightTime() - totalFlightHours) - totalFlightMinutes));

        String hours = ((totalFlightHours > 9) ? "" : "0") + String.valueOf(totalFlightHours);
        String minutes = ((totalFlightMinutes > 9) ? "" : "0") + String.valueOf(totalFlightMinutes);
        String seconds = ((totalFlightSeconds > 9) ? "" : "0") + String.valueOf(totalFlightSeconds);

        viewHolder.flightTimeText.setText(String.valueOf(hours + ":" + minutes + ":" + seconds));
        int bestTimeMinutes = (int) level.getBestTime();
        int bestTimeSeconds = (int) (60 * (level.getBestTime() - bestTimeMinutes));

        String minutesB = ((bestTimeMinutes > 9) ? "" : "0") + String.valueOf(bestTimeMinutes);
        String secondsB = ((bestTimeSeconds > 9) ? "" : "0") + String.valueOf(bestTimeSeconds);
        viewHolder.bestTimeText.setText(String.valueOf(minutesB + ":" + secondsB));
        // Also overwrites the fragment's bestTime and the tracker's flight mode with this row's
        // value.
        bestTime =String.valueOf(minutesB + ":" + secondsB);
        FlightTracker tracker = FlightTracker.getInstance();
        tracker.setFlightMode(bestTime);
        Log.d("BestTime", bestTime);
        int progress = (int) level.getPoints();
        // Same level-to-bar mapping as in onCreateView: level 10 with 70 points shows bars 1 to 4
        // full and bar 5 at 70.
        switch (currentLevel) {
            case 1:
                viewHolder.levelIcon.setImageResource(R.drawable.level1_icon);
                break;
            case 2:
                viewHolder.levelIcon.setImageResource(R.drawable.level2_icon);
                viewHolder.progressBar1.setProgress(progress);
                break;
            case 3:
                viewHolder.levelIcon.setImageResource(R.drawable.level3_icon);
                break;
            case 4:
                viewHolder.levelIcon.setImageResource(R.drawable.level4_icon);
                viewHolder.progressBar1.setProgress(100);
                viewHolder.progressBar2.setProgress(progress);
                break;
            case 5:
                viewHolder.levelIcon.setImageResource(R.drawable.level5_icon);
                break;
            case 6:
                viewHolder.levelIcon.setImageResource(R.drawable.level6_icon);
                viewHolder.progressBar1.setProgress(100);
                viewHolder.progressBar2.setProgress(100);
                viewHolder.progressBar3.setProgress(progress);
                break;
            case 7:
                viewHolder.levelIcon.setImageResource(R.drawable.level7_icon);
                break;
            case 8:
                viewHolder.levelIcon.setImageResource(R.drawable.level8_icon);
                viewHolder.progressBar1.setProgress(100);
                viewHolder.progressBar2.setProgress(100);
                viewHolder.progressBar3.setProgress(100);
                viewHolder.progressBar4.setProgress(progress);
                break;
            case 9:
                viewHolder.levelIcon.setImageResource(R.drawable.level9_icon);
                break;
            case 10:
                viewHolder.levelIcon.setImageResource(R.drawable.level10_icon);
                viewHolder.progressBar1.setProgress(100);
                viewHolder.progressBar2.setProgress(100);
                viewHolder.progressBar3.setProgress(100);
                viewHolder.progressBar4.setProgress(100);
                viewHolder.progressBar5.setProgress(progress);

                break;
            default:
                break;
        }
    }







    /**
     * Builds the rate prompt from rating_dialog with a transparent window so the layout's own
     * background shows. The dialog cannot be cancelled, so only its two buttons close it, and each
     * button reports the choice to ratingPrompt.
     */
    private void showRatingDialog() {
        FirebaseAnalytics firebaseAnalytics;
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        LayoutInflater inflater = LayoutInflater.from(requireContext());

        View dialogView = inflater.inflate(R.layout.rating_dialog, null);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setCancelable(false)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        Button rateNowButton = dialogView.findViewById(R.id.btnRate);
        Button maybeLaterButton = dialogView.findViewById(R.id.btnMaybeLater);

        rateNowButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "rate_now_clicked");
            firebaseAnalytics.logEvent("rate_dialog_action", bundle);
            try {
                // Tries the store app's market: link first. If starting it throws, as when no app
                // handles that scheme, the web page is opened instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
                requireContext().startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app&hl=en_IN"));
                requireContext().startActivity(intent);
            }

            ratingPrompt.onRateNowClicked();
            dialog.dismiss();
        });

        maybeLaterButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "maybe_later_clicked");
            firebaseAnalytics.logEvent("rate_dialog_action", bundle);
            ratingPrompt.onMaybeLaterClicked();
            dialog.dismiss();
        });

        dialog.show();
    }


    @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Create & return loader for User database
            return new CursorLoader(requireActivity(), usersUri, null, null, null, "(user_id = '" + app.user.getUserId() + "') DESC, user_id");
        }

    @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Passes the loaded cursor to onUsersLoaded, which swaps it into the adapter.
        onUsersLoaded(loader, data);
    }

    @Override
        public void onLoaderReset(Loader<Cursor> loader) {

            // Remove cursor from the adapter
            adapter.swapCursor(null);
    }

    /***
     * Swap in cursor with User database for PilotListAdapter
     * @param loader Custom defined loader
     * @param data Cursor over the stored users
     */

    public void onUsersLoaded(Loader<Cursor> loader, Cursor data) {

        adapter.swapCursor(data);
    }




}
