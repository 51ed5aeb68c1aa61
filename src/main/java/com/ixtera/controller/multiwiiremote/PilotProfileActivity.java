/*
 * Shows the active pilot's profile card (rank, flight times, level progress) and lets the user
 * edit, add, share and delete pilot profiles stored through a content provider. onCreate loads the
 * user and gaming rows, wires the buttons and starts a cursor loader whose rows
 * PilotProfileAdapter binds through bindPilotStats. One slide-in edit panel serves editing and
 * adding: the photo dialog and onActivityResult leave the choice in tempImagePath, and the save or
 * add handler copies it into a per-pilot photo file. Personal details toggle between read-only and
 * editable, are saved under a fixed user id and are mirrored to Firestore.
 */
package com.ixtera.controller.multiwiiremote;

import app.drone.DroneListFragment;
import app.drone.FlightLogFragment;
import app.drone.PilotProfileFragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.data.CursorRecyclerAdapter;
import app.data.FlightTracker;
import app.data.GamingProgress;
import app.data.User;
import app.data.UserSettings;

import app.device.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import view.CircularImageView;

/**
 * Acts as the click listener for the back, edit-panel, cancel, save, add and avatar controls
 * registered in onCreate, and as the loader callbacks that feed the pilot cursor to
 * PilotProfileAdapter.
 */
public class PilotProfileActivity extends AppCompatActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private App app;
    /**
     * Item lists for the avatar dialog. The list with Remove Photo is shown only when the avatar
     * currently has a photo, so index 2 means Cancel in one list and Remove in the other.
     */
    private String[] photoOptions;
    private String[] photoOptionsWithRemove;
    private  TextView nameText, levelText, distanceText, timeText;
    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
    private ImageView levelIcon,developerBadge;
    private CardView shareCard;
    private CircularImageView profileImage;
    private ImageButton editButton,shareButton,instagramButton, discordButton, whatsAppButton;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private EditText nameEditText;
    private CheckBox developerCheckBox;
    /**
     * Uri the loader queries. It is set to the user table just before initLoader, so
     * onCreateLoader relies on that assignment having happened first.
     */
    private Uri contentUri;
    private Button cancelButton;
    private Button addPilotButton;
    private Button saveButton;
    private Button personalInfoButton,flightStatsButton,secondaryButton;
    /**
     * Taken from the ArgIsAddPilot extra. When true, onCreate opens the edit panel straight into
     * add mode.
     */
    private boolean isAddPilot;
    private View decorView;
    /**
     * Set once the gallery read permission has been granted through the permission request.
     */
    private boolean permissionRequested;
    private RelativeLayout editPanel;
    private CircularImageView avatarImage;
    private TextInputLayout nameLayout;
    /**
     * currentUserId names the pilot being edited. profilePhotoPath is set as a side effect of
     * getProfilePhotoFile. tempImagePath is null while the photo is untouched, holds the temp
     * file's path after a capture or pick, and holds the literal "remove" after Remove Photo.
     * timeString keeps the last best-time text from bindPilotStats.
     */
    private String currentUserId,profilePhotoPath,tempImagePath,timeString;
    private PilotProfileAdapter pilotAdapter;
    private RecyclerView pilotList;
    private EditText emailEditText, fullNameEditText, phoneEditText, dobEditText, institutionEditText;
    private ImageButton savePersonalButton;
    private CardView editCard;
    private LinearLayout detailsLayout;
    private ScrollView frameInfoScroll;
    private ImageButton frameInfoButton,closeFrameInfoButton;
    private ImageView frameInfoImage;
    private FirebaseAnalytics analytics;

    /**
     * Renders the card's current drawing into an ARGB bitmap of its laid-out size, cleared to the
     * transparent colour first so pixels the card does not paint stay transparent. The card must
     * already have been measured, because Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureCardBitmap(CardView cardView) {
        Bitmap b = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(ContextCompat.getColor(this, R.color.transparent));
        Canvas canvas = new Canvas(b);
        cardView.draw(canvas);
        return b;
    }
    /**
     * Returns the hidden per-pilot photo file in the app's external pictures folder; for example,
     * userId pluto_user42 gives .pluto_user42.jpg. It also stores the file's absolute path in
     * profilePhotoPath, which the add and save handlers then write into the user row.
     */
    private File getProfilePhotoFile(String userId) {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File profilePhotoFile = new File(storageDir, "." + userId + ".jpg");
        profilePhotoPath = profilePhotoFile.getAbsolutePath();
        return profilePhotoFile;
    }
    /**
     * Returns the single shared temp file that both camera capture and gallery copy write to, and
     * records its path in tempImagePath. Each new choice overwrites the previous one.
     */
    private File getTempProfileFile() {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File tempProfileFile = new File(storageDir, ".temp_user_dp.jpg");
        tempImagePath = tempProfileFile.getAbsolutePath();
        return tempProfileFile;
    }
    /**
     * Writes the bitmap as PNG, a lossless format for which the quality value is ignored, and
     * returns the file. After an IOException it logs and returns null, which shareImage treats as
     * nothing to share.
     */
    private File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(storageDir, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Read once when the activity object is constructed, before onCreate, so a signed-in Firebase
     * user must exist by then. Both Firestore writes in this class use it.
     */
    String firebaseUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    /**
     * Puts the personal-info form into its read-only state. The savePersonalButton handler tells
     * which state the form is in from emailEditText's enabled flag.
     */
    private void disableEditFields() {
        emailEditText.setEnabled(false);
        fullNameEditText.setEnabled(false);
        phoneEditText.setEnabled(false);
        dobEditText.setEnabled(false);
        institutionEditText.setEnabled(false);
    }

    private void enableEditFields() {
        emailEditText.setEnabled(true);
        fullNameEditText.setEnabled(true);
        phoneEditText.setEnabled(true);
        dobEditText.setEnabled(true);
        institutionEditText.setEnabled(true);
    }
    /**
     * True when the smallest screen width is at least 720 dp; a 600 dp device gives false.
     */
    private Boolean isLargeScreen() {
        int screenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        return screenWidthDp >= 720;
    }
    /**
     * Reads only the ArgIsAddPilot flag, which defaults to false when the extra is absent.
     */
    private void readIntentExtras(Bundle savedInstanceState) {

        Intent intent = getIntent();

        isAddPilot = intent.getBooleanExtra("ArgIsAddPilot", false);

    }
    /**
     * Fills one list row from a pilot's gaming progress: rank name, total time, best time, level
     * icon and progress bars. It also hands the best-time text to FlightTracker, so after several
     * rows are bound that singleton holds the last bound row's value.
     */
    private void bindPilotStats(GamingProgress gamingProgress, PilotProfileAdapter.ProfileViewHolder callBack) {

        // Rank names are looked up by level number directly, so app.rankNames must have an entry
        // at that index.
        int level = gamingProgress.getLevelNo();
        callBack.distanceTextView.setText((CharSequence) app.rankNames.get(level));

        // The integer part is taken as hours and the fraction is turned into minutes and then
        // seconds. For example, 1.5 gives hours 1, minutes 30.0 and seconds 0, shown as 01:30:00.
        int hours = (int) gamingProgress.getTotalFlightTime();
        float minutes = (gamingProgress.getTotalFlightTime() - hours) * 60;
        int wholeMinutes = (int) minutes;
        int seconds = (int) ((minutes - wholeMinutes) * 60);

        // Values under 10 get a leading zero. Larger values are used as they are, so 100 or more
        // hours just makes the field wider.
        String hour = (hours > 9) ? "" + hours : "0" + hours;
        String min = (wholeMinutes > 9) ? "" + wholeMinutes : "0" + wholeMinutes;
        String sec = (seconds > 9) ? "" + seconds : "0" + seconds;

        // Best time shows hours and minutes only and drops the seconds; for example, 2.25 gives
        // 02:15.
        hours = (int) gamingProgress.getBestTime();
        wholeMinutes = (int) ((gamingProgress.getBestTime() - hours) * 60);

        String bestHours = (hours > 9) ? "" + hours : "0" + hours;
        String bestTime = (wholeMinutes > 9) ? "" + wholeMinutes : "0" + wholeMinutes;

        callBack.levelTextView.setText(String.valueOf(hour + ":" + min + ":" + sec));
        callBack.timeTextView.setText(String.valueOf(bestHours + ":" + bestTime));
        timeString = String.valueOf(bestHours + ":" + bestTime);
        FlightTracker.getInstance().setFlightMode(timeString);
        // Points are truncated to int and used directly as the progress value of the current bar.
        int completionPoints = (int) gamingProgress.getPoints();

        // Even levels fill every earlier bar to 100 and put the points on bar level/2; for
        // example, level 6 fills bars 1 and 2 and sets bar 3. Odd levels only change the icon, and
        // levels outside 1 to 10 change nothing.
        switch (level) {
            case 1:
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_01);
                break;
            case 2:
                callBack.progress1.setProgress(completionPoints);
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_02);
                break;
            case 3:
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_03);
                break;
            case 4:
                callBack.progress1.setProgress(100);
                callBack.progress2.setProgress(completionPoints);
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_04);
                break;
            case 5:
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_05);
                break;
            case 6:
                callBack.progress1.setProgress(100);
                callBack.progress2.setProgress(100);
                callBack.progress3.setProgress(completionPoints);
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_06);
                break;
            case 7:
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_07);
                break;
            case 8:
                callBack.progress1.setProgress(100);
                callBack.progress2.setProgress(100);
                callBack.progress3.setProgress(100);
                callBack.progress4.setProgress(completionPoints);
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_08);
                break;
            case 9:
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_rkb_09);
                break;
            case 10:
                callBack.progress1.setProgress(100);
                callBack.progress2.setProgress(100);
                callBack.progress3.setProgress(100);
                callBack.progress4.setProgress(100);
                callBack.progress5.setProgress(completionPoints);
                callBack.levelIcon.setImageResource(R.drawable.pluto_rank_10);
                break;
        }
    }
    /**
     * Sends the file as a FileProvider content URI with temporary read permission, so the
     * receiving app can open a file from this app's private storage. The authority string has to
     * match the app's declared provider. A null or missing file is skipped without any message.
     */
    private void shareImage(File imageFile, String text) {
        if (imageFile != null && imageFile.exists()) {
            Uri imageUri = FileProvider.getUriForFile(this,"com.ixtera.controller.fileprovider",imageFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(shareIntent, "Share via");
            startActivity(chooser);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 59 is the gallery pick, started either from the avatar dialog or after the
        // permission grant.
        if(requestCode == 59){
            if(resultCode == RESULT_OK){
                Uri uri = data.getData();
                // A successful result without an image URI stops here with a toast and leaves the
                // avatar unchanged.
                if (uri == null) {
                    DeviceUtils.showToast("Something went wrong. Please try again", this);
                    return;
                }
                // The picked image's file path is read from its MediaStore DATA column, so the
                // file can be copied into the temp profile file.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(
                        uri,
                        filePathColumn,
                        null,
                        null,
                        null
                );
                if (cursor != null) {
                    int pathIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    cursor.moveToFirst();
                    String filePath = cursor.getString(pathIndex);
                    cursor.close();
                    try {
                        // getTempProfileFile is evaluated as an argument before the copy starts.
                        // tempImagePath is therefore already set even if the copy throws, and the
                        // avatar below points at it either way.
                        DeviceUtils.copyFile(new File(filePath), getTempProfileFile());
                    } catch (IOException e) {
                        DeviceUtils.showToast("Choose profile photo again", this);
                        e.printStackTrace();
                    }
                    // The avatar previews the temp file. Save or Add Pilot copies it into the
                    // pilot's own photo file later.
                    avatarImage.setProfilePath(tempImagePath);
                    avatarImage.requestLayout();
                    avatarImage.invalidate();
                }
            }
        } else if (requestCode == 79) {
            if (resultCode == RESULT_OK) {
                avatarImage.setProfilePath(tempImagePath);
                avatarImage.requestLayout();
                avatarImage.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.backEditButton:
                // The slide-out listener hides the panel and the cancel button when the animation
                // ends, so this case only restores the cards behind the panel.
                editPanel.startAnimation(slideOutAnimation);
                editCard.setVisibility(View.VISIBLE);
                shareCard.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.cancelButton:
                // Resets the edit panel for adding a new pilot
                avatarImage.setProfilePath(null);
                avatarImage.requestLayout();
                avatarImage.invalidate();
                developerCheckBox.setChecked(false);
                nameEditText.setText("");
                nameLayout.setError(null);
                // Add Pilot stays disabled until the name watcher sees a non-empty name.
                addPilotButton.setEnabled(false);
                addPilotButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                editPanel.startAnimation(slideInAnimation);
                cancelButton.setVisibility(View.GONE);
                Bundle flipBundle = new Bundle();
                analytics.logEvent("FLIP_EVENT", flipBundle);
                break;
            case R.id.addPilotButton:
                // Cancels flip card
                editPanel.startAnimation(slideOutAnimation);

                // Copies the temporary photo to the profile photo file
                try {
                    // New pilot ids are pluto_user followed by the current time in milliseconds.
                    String userId = "pluto_user" + System.currentTimeMillis();
                    // The temp file is copied only when a photo was chosen and not removed
                    // afterwards; after Remove Photo the avatar path is null, so profilePhotoPath
                    // is cleared and the row stores no photo. getProfilePhotoFile must run before
                    // the row is built, because it is what sets profilePhotoPath.
                    if (tempImagePath != null && avatarImage.getProfilePath() != null)
                        DeviceUtils.copyFile(new File(tempImagePath),
                                getProfilePhotoFile(userId));
                    else
                        profilePhotoPath = null;

                    // Inserts the user row
                    ContentValues userRow = User.toContentValues(userId,
                            nameEditText.getText().toString(),
                            profilePhotoPath,
                            developerCheckBox.isChecked(),
                            "null");
                    // Three rows are inserted for the new id: the user, default flight settings,
                    // and level-1 gaming progress with zero times and points. An IOException from
                    // the photo copy skips all three inserts.
                    getContentResolver()
                            .insert(IxteraAviationContentProvider.userUri, userRow);

                    // Inserts default flight settings for the user
                    ContentValues flightSettingsRow = UserSettings.toFullContentValues(userId,
                            0, 0, 0,
                            false,
                            false, true, true,
                            "theme_001");
                    getContentResolver()
                            .insert(IxteraAviationContentProvider.flightSettingsUri,
                                    flightSettingsRow);
                    // Inserts initial gaming progress for the user
                    ContentValues gamingProgressRow = GamingProgress.toContentValues(userId,
                            1,
                            0.0f,
                            0.0f, 0.0f);
                    getContentResolver()
                            .insert(IxteraAviationContentProvider.gamingUri, gamingProgressRow);
                    analytics.logEvent("ADD_PILOT", null);

                } catch (IOException e) {
                    DeviceUtils.showToast("Unknown error occurred", this);
                    e.printStackTrace();
                }
                break;
            // Saves the edit panel's contents for currentUserId. The panel starts sliding out
            // before the writes, whether or not they succeed.
            case R.id.saveButton:
                editPanel.startAnimation(slideOutAnimation);
                editCard.setVisibility(View.VISIBLE);
                editCard.startAnimation(slideOutAnimation);
                shareCard.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE) ;
                Log.d("SaveBtnTest", "Save Button pressed");
                Bundle bundle = new Bundle();
                bundle.putString("ChangesSaved", "Changes were Saved");
                analytics.logEvent("Profile_Changes_Saved", bundle);
                try {
                    ContentValues updateRow;
                    // A non-null tempImagePath means the photo changed. It is either a new temp
                    // file, or the "remove" marker, which arrives with a null avatar path and
                    // clears the stored photo.
                    if (tempImagePath != null) {
                        // Copies the temporary photo to the profile photo file
                        if (avatarImage.getProfilePath() == null)
                            profilePhotoPath = null;
                        else {
                            File tempUserDp = new File(tempImagePath);
                            File profilePhoto = getProfilePhotoFile(currentUserId);
                            DeviceUtils.copyFile(tempUserDp, profilePhoto);
                        }


                        updateRow = User.toContentValues(currentUserId,
                                nameEditText.getText().toString(),
                                profilePhotoPath,
                                developerCheckBox.isChecked(),
                                "null");

                        analytics.logEvent("DP_CHANGE", null);

                    } else {
                        // Without a photo change only the name and developer flag are written, so
                        // the stored photo path stays as it was.
                        updateRow = new ContentValues();
                        updateRow.put("user_id", currentUserId);
                        updateRow.put("user_name", nameEditText.getText().toString());
                        updateRow.put("is_developer", developerCheckBox.isChecked());
                        Log.d("test", String.valueOf(updateRow));
                        Log.d("test", String.valueOf(app.user.isDeveloper()));

                    }

                    // Calls update method
                    getContentResolver().update(IxteraAviationContentProvider.userUri,
                            updateRow,
                            "user_id = ?",
                            new String[]{currentUserId});
                    // The Firestore copy always targets the signed-in account's document,
                    // whichever local pilot currentUserId names. update requires that document to
                    // exist already; otherwise the failure listener logs the error.
                    FirebaseFirestore.getInstance()
                            .collection("users")
                            .document(firebaseUid)
                            .collection("userLoginInfo")
                            .document("info")
                            .update("username", nameEditText.getText().toString(),
                                    "isDeveloper", developerCheckBox.isChecked())
                            .addOnSuccessListener(aVoid ->
                                    Log.d("FirestoreSync", "✅ Profile updated in Firestore"))
                            .addOnFailureListener(e ->
                                    Log.e("FirestoreSync", "❌ Failed to update Firestore", e));
                } catch (IOException e) {
                    DeviceUtils.showToast("Unknown error occurred", this);
                    e.printStackTrace();
                }
                break;
            // Opens the photo dialog. Its items depend on whether the avatar currently shows a
            // photo.
            case R.id.avatarImage:

                Log.d("AddImageTest","Add Pilot Profile");
                Bundle bundleImage = new Bundle();
                bundleImage.putString("Pressed_Image_Change_Profile", "Used Change Image Button");
                analytics.logEvent("Pressed_Image_Change_Profile", bundleImage);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems((avatarImage.getProfilePath() == null) ? photoOptions :
                        photoOptionsWithRemove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // Camera: the capture app writes into the temp file through a
                                // FileProvider URI granted read and write access, and the result
                                // comes back as request 79.
                                Intent takePhotoIntent = new
                                        Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePhotoIntent.resolveActivity(getPackageManager())
                                        != null) {
                                    File photoFile = getTempProfileFile();
                                    if (photoFile != null) {
                                        Uri photoUri = FileProvider.getUriForFile(
                                                PilotProfileActivity.this,
                                                "com.ixtera.controller" +
                                                        ".fileprovider", photoFile);
                                        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        startActivityForResult(takePhotoIntent, 79);
                                    }
                                }
                                break;
                            case 1:
                                ArrayList<String> permissions = new ArrayList<String>();
                                // Android 13 and later need READ_MEDIA_IMAGES for gallery access
                                // in place of READ_EXTERNAL_STORAGE.
                                String[] permissionsArr = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                                        new String[] {
                                                Manifest.permission.READ_MEDIA_IMAGES
                                        }
                                        : new String[] {
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                };
                                boolean givenPermission = true;
                                for (String permission : permissionsArr) {
                                    int permissionCheck = ContextCompat.checkSelfPermission(PilotProfileActivity.this, permission);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        permissions.add(permission);
                                        givenPermission = false;
                                    }
                                }
                                // When any permission is missing, the picker is not started here.
                                // onRequestPermissionsResult starts it under request 59 once the
                                // permission is granted.
                                if (!givenPermission) {
                                    ActivityCompat.requestPermissions(PilotProfileActivity.this, permissions.toArray(new String[] {}), 82);
                                    break;
                                }
                                Intent getContentIntent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(getContentIntent, 59);
                                break;
                            case 2:
                                // In the list without a photo, index 2 is Cancel.
                                if (avatarImage.getProfilePath() == null) break;
                                // Removal only clears the preview and sets the "remove" marker.
                                // Nothing is deleted or written until Save or Add Pilot.
                                avatarImage.setProfilePath(null);
                                avatarImage.requestLayout();
                                avatarImage.invalidate();
                                tempImagePath = "remove";
                                break;
                        }
                    }
                });
                AlertDialog addUserImageDialog = builder.create();
                addUserImageDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application must be this app's App class. Its user, settings and rankNames supply
        // most of this screen.
        app = (App) getApplication();
        analytics = FirebaseAnalytics.getInstance(this);
        // The theme is applied before setContentView because it only affects views inflated
        // afterwards.
        setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));
        setContentView(R.layout.activity_pilot_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Draws full screen, with the status and navigation bars hidden in sticky immersive mode
        // and the soft keyboard hidden at first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        readIntentExtras(savedInstanceState);
        decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        DeviceUtils.keepImmersiveMode(decorView);
        // On API 28 and later, once layout has run, the root layout gets a left margin equal to
        // the first display cutout's width. The listener removes itself after applying the margin,
        // but stays registered while no cutout is reported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View v = findViewById(R.id.pilot_profile_layout);
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null) {
                        if (cutout.getBoundingRects().size() > 0) {
                            Rect bounds = cutout.getBoundingRects().get(0);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.setMargins(bounds.width(), 0, 0, 0);
                            v.setLayoutParams(layoutParams);
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        shareCard = (CardView)  findViewById(R.id.share_card);

        personalInfoButton = findViewById(R.id.personal_info_button);
        flightStatsButton = findViewById(R.id.flight_Stats_button);
        secondaryButton = findViewById(R.id.secondaryButton);
        nameText = findViewById(R.id.pilot_name_user);
        levelText = findViewById(R.id.pilot_level_no_text);
        timeText = findViewById(R.id.pilot_time_total_text);
        distanceText = findViewById(R.id.pilot_so_far_text);
        profileImage = findViewById(R.id.pilot_avatar);
        developerBadge = findViewById(R.id.developerIcon);
        levelIcon = findViewById(R.id.pilot_level_icon);
        progressBar1 = findViewById(R.id.progress1);
        progressBar2 = findViewById(R.id.progress2);
        progressBar3 = findViewById(R.id.progress3);
        progressBar4 = findViewById(R.id.progress4);
        progressBar5 = findViewById(R.id.progress5);
        editButton = findViewById(R.id.editButton);
        shareButton = findViewById(R.id.shareButton);

        personalInfoButton.setTextColor((getResources().getColor(R.color.white)));
        personalInfoButton.setBackgroundResource(R.drawable.bg_blue_shape);

        // The profile card shows app.user's pilot. Both lookups expect rows to exist for that id,
        // and the progress is also kept in app.personal.
        String userId = app.user.getUserId();
        User user = User.findByUserId(this, userId);
        GamingProgress progress = GamingProgress.findByUserId(this, userId);
        app.personal = progress;
        nameText.setText(user.getUserName());
        profileImage.setProfilePath(user.getUserProfilePath());


        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (user.isDeveloper()) {
            developerBadge.setVisibility(View.VISIBLE);
        } else {
            developerBadge.setVisibility(View.INVISIBLE);
        }


        // Uses the same time formatting and progress-bar rules as bindPilotStats, but on the
        // card's own views: the rank name goes to levelText and the best time to distanceText.
        int level = progress.getLevelNo();
        levelText.setText((CharSequence) app.rankNames.get(level));

        // Setting Total time
        int hours = (int) progress.getTotalFlightTime();
        float minutes = (progress.getTotalFlightTime() - hours) * 60;
        int wholeMinutes = (int) minutes;
        int seconds = (int) ((minutes - wholeMinutes) * 60);

        String hour = (hours > 9) ? "" + hours : "0" + hours;
        String min = (wholeMinutes > 9) ? "" + wholeMinutes : "0" + wholeMinutes;
        String sec = (seconds > 9) ? "" + seconds : "0" + seconds;
        timeText.setText(hour + ":" + min + ":" + sec);

        // Setting Best time
        hours = (int) progress.getBestTime();
        wholeMinutes = (int) ((progress.getBestTime() - hours) * 60);

        String bestHours = (hours > 9) ? "" + hours : "0" + hours;
        String bestTime = (wholeMinutes > 9) ? "" + wholeMinutes : "0" + wholeMinutes;
        distanceText.setText(bestHours + ":" + bestTime);

        int completionPoints = (int) progress.getPoints();
        switch (level) {
            case 1:
                levelIcon.setImageResource(R.drawable.pluto_rank_01);
                break;
            case 2:
                levelIcon.setImageResource(R.drawable.pluto_rank_02);
                progressBar1.setProgress(completionPoints);
                break;
            case 3:
                levelIcon.setImageResource(R.drawable.pluto_rank_03);
                break;
            case 4:
                levelIcon.setImageResource(R.drawable.pluto_rank_04);
                progressBar1.setProgress(100);
                progressBar2.setProgress(completionPoints);
                break;
            case 5:
                levelIcon.setImageResource(R.drawable.pluto_rank_05);

                break;
            case 6:
                levelIcon.setImageResource(R.drawable.pluto_rank_06);
                progressBar1.setProgress(100);
                progressBar2.setProgress(100);
                progressBar3.setProgress(completionPoints);
                break;
            case 7:
                levelIcon.setImageResource(R.drawable.pluto_rank_07);
                break;
            case 8:
                levelIcon.setImageResource(R.drawable.pluto_rank_08);
                progressBar1.setProgress(100);
                progressBar2.setProgress(100);
                progressBar3.setProgress(100);
                progressBar4.setProgress(completionPoints);
                break;
            case 9:
                levelIcon.setImageResource(R.drawable.pluto_rank_rkb_09);
                break;
            case 10:
                levelIcon.setImageResource(R.drawable.pluto_rank_10);
                progressBar1.setProgress(100);
                progressBar2.setProgress(100);
                progressBar3.setProgress(100);
                progressBar4.setProgress(100);
                progressBar5.setProgress(completionPoints);
                break;
        }
        // Prepares the shared edit panel for the active pilot. The listener uses widgets assigned
        // further down in onCreate, which works because clicks only arrive after onCreate returns.
        editButton.setOnClickListener(view -> {
            android.os.Bundle bundle1 = new android.os.Bundle();
            bundle1.putString("Profile_Edit_Button", "Pilot profile edit button pressed");
            analytics.logEvent("Profile_Edit_Button", bundle1);

            // Copies user data to class var
            currentUserId = app.user.getUserId();
            // Resetting tempImagePath means Save keeps the stored photo unless a photo is taken,
            // picked or removed in this session.
            tempImagePath = null;

            // Copies user data to edit panel widgets
            developerCheckBox.setChecked(app.user.isDeveloper());
            nameEditText.setText(app.user.getUserName());
            nameEditText.setSelection(nameEditText.getText()
                    .length());

            avatarImage.setProfilePath(app.user.getUserProfilePath());
            avatarImage.requestLayout();
            avatarImage.invalidate();

            // The cards are hidden while editing; backEditButton and saveButton make them visible
            // again.
            editCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE) ;

            addPilotButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.VISIBLE);
            editPanel.startAnimation(slideInAnimation);
            cancelButton.setVisibility(View.GONE);
            });


        // Edit and share are hidden before the synchronous draw into the bitmap, so they are left
        // out of the shared image, and are shown again right after.
        shareButton.setOnClickListener(view -> {
            editButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("Profile_share_btn", "Pilot Profile share button pressed");
            analytics.logEvent("Profile_share_btn", bundle);

            // The image always goes to the same temp_image.png, replacing the previous share.
            shareImage(saveBitmapToFile(captureCardBitmap(shareCard), "temp_image.png"), "#ExampleMaker #ExampleDrone");

            editButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        });
        emailEditText = findViewById(R.id.etEmail);
        fullNameEditText = findViewById(R.id.etFullName);
        phoneEditText = findViewById(R.id.etPhone);
        dobEditText = findViewById(R.id.etDob);
        institutionEditText = findViewById(R.id.etInstitution);
        savePersonalButton = findViewById(R.id.savePersonalInfo);
        TextView helperEmail = findViewById(R.id.helperEmail);
        TextView helperPhone = findViewById(R.id.helperPhone);

        editCard = findViewById(R.id.edit_text_card);
        detailsLayout = findViewById(R.id.details_layout);
        personalInfoButton = findViewById(R.id.personal_info_button);

        flightStatsButton = findViewById(R.id.flight_Stats_button);

        // The personal-info fields start read-only, and savePersonalButton toggles them.
        disableEditFields(); // start as readonly
        frameInfoScroll = findViewById(R.id.frameInfoScroll);
        frameInfoButton = findViewById(R.id.frame_info_button);
        closeFrameInfoButton = findViewById(R.id.closeFrameInfoButton);
        frameInfoImage = findViewById(R.id.frameInfoImage);
        LinearLayout.LayoutParams params_large = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000);
        LinearLayout.LayoutParams params_small = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000);
        if(isLargeScreen()){
            frameInfoImage.setLayoutParams(params_large);
        }
        else{
            frameInfoImage.setLayoutParams(params_small);
        }

        // Opens only while the form is editable, starting at today's date, and writes the choice
        // as day/month/year with two-digit day and month. month + 1 is needed because the picker's
        // month is zero-based.
        dobEditText.setOnClickListener(view -> {
            if (!dobEditText.isEnabled()) return; // don’t allow if disabled

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePicker = new DatePickerDialog(
                    PilotProfileActivity.this,
                    (view1, year, month, dayOfMonth) -> {
                        String date = String.format(Locale.getDefault(), "%02d/%02d/%04d", dayOfMonth, month + 1, year);
                        dobEditText.setText(date);
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            datePicker.show();
        });

        // These three buttons each put a new fragment instance into pilotProfileFragmentContainer,
        // replacing the one shown.
        personalInfoButton.setOnClickListener(view -> {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.pilotProfileFragmentContainer, new PilotProfileFragment());
            ft.commit();
        });

        flightStatsButton.setOnClickListener(view -> {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.pilotProfileFragmentContainer, new DroneListFragment());
            ft.commit();
        });
        secondaryButton.setOnClickListener(view -> {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.pilotProfileFragmentContainer, new FlightLogFragment());
            ft.commit();
        });
        // One button toggles between edit and save. When the fields are enabled it saves and locks
        // them; otherwise it unlocks them and switches to the save icon.
        savePersonalButton.setOnClickListener(view -> {
            if (emailEditText.isEnabled()) {
                String email = emailEditText.getText().toString();
                String fullName = fullNameEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                String dob = dobEditText.getText().toString();
                String institution = institutionEditText.getText().toString();

                Log.d("PROFILE_SAVE", "Trying to save - Email: " + email + ", Name: " + fullName + ", Phone: " + phone + ", DOB: " + dob + ", Institute: " + institution);

                ContentValues values = new ContentValues();
                // Personal info is stored under the fixed PLUTO_DEFAULT_USER id, whichever pilot
                // is active.
                values.put("user_id", "PLUTO_DEFAULT_USER");
                values.put("email", email);
                values.put("name", fullName);
                values.put("phone", phone);
                // An empty or blank date of birth is stored locally as NULL. The Firestore copy
                // below receives the trimmed text, which is an empty string in that case.
                String dobText = dobEditText.getText().toString().trim();
                if (dobText.isEmpty()) {
                    values.putNull("dob");
                } else {
                    values.put("dob", dobText);
                }
                Log.d("PROFILE_SAVE", "DOB = '" + dobEditText.getText().toString() + "'");
                values.put("institution", institution);

                ContentResolver resolver =  getContentResolver();
                Uri uri = IxteraAviationContentProvider.userPersonalUri;

                // When no row exists yet, a row of empty strings is inserted first so that the
                // update below has a row to change.
                Cursor cursor = resolver.query(uri, null, "user_id = ?", new String[]{"PLUTO_DEFAULT_USER"}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    ContentValues defaultValues = new ContentValues();
                    defaultValues.put("user_id", "PLUTO_DEFAULT_USER");
                    defaultValues.put("email", "");      // default empty
                    defaultValues.put("name", "");       // default empty
                    defaultValues.put("phone", "");      // default empty
                    defaultValues.put("dob", "");
                    defaultValues.put("institution", "");

                    getContentResolver().insert(uri, defaultValues);
                    Log.d("INIT_FIX", "Default user_personal inserted for: PLUTO_DEFAULT_USER");
                }
                if (cursor != null) cursor.close();

                // When the update still reports zero rows, the row is replaced by a delete
                // followed by an insert, and observers of the URI are notified explicitly.
                int updatedRows = getContentResolver().update(uri, values, "user_id = ?", new String[]{"PLUTO_DEFAULT_USER"});
                Log.d("PROFILE_SAVE", "Update returned rows = "+updatedRows);
                if(updatedRows==0){
                    getContentResolver().delete(uri, "user_id = ?", new String[]{"PLUTO_DEFAULT_USER"});
                    getContentResolver().insert(uri, values);
                    Log.d("PROFILE_SAVE", "Insert finished.");
                    getContentResolver().notifyChange(uri, null);
                }



                // After saving, the form locks again and the button shows the edit icon.
                disableEditFields();
                savePersonalButton.setImageResource(R.drawable.ic_edit_save);
                Log.d("PROFILE_SAVE", "Saved personal info. DOB: " + dob);

                // set replaces the whole userPersonalInfo document with these five fields rather
                // than merging into it.
                FirebaseFirestore.getInstance()
                        .collection("users")
                        .document(firebaseUid)
                        .collection("userLoginInfo")
                        .document("userPersonalInfo")
                        .set(new PersonalInfoMap(email, fullName, phone, dobText, institution))
                        .addOnSuccessListener(aVoid -> Log.d("FirestoreSync", "✅ Personal info synced to Firestore"))
                        .addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to sync personal info", e));

                // The toast reports the local save; the Firestore result reaches only the log.
                Toast.makeText(this, "Personal info saved", Toast.LENGTH_SHORT).show();
            }
            else{
                enableEditFields();
                savePersonalButton.setImageResource(R.drawable.ic_save);
            }
        });

        // Fills the form from the stored personal-info row, using empty text for null columns.
        // When no row is found, the fields keep the text they already have.
        Cursor cursor = getContentResolver().query(
                IxteraAviationContentProvider.userPersonalUri,
                null,
                "user_id = ?",
                new String[]{"PLUTO_DEFAULT_USER"},
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            Log.d("PROFILE_CURSOR", "DOB FROM DB: " + cursor.getString(cursor.getColumnIndexOrThrow("dob")));
            Log.d("DEBUG_COLUMNS", "Available columns: " + Arrays.toString(cursor.getColumnNames()));
            String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
            String dob = cursor.getString(cursor.getColumnIndexOrThrow("dob"));
            String institution = cursor.getString(cursor.getColumnIndexOrThrow("institution"));
            Log.d("DEBUG_PROFILE", "etDob before set: " + dobEditText.getText().toString());
            emailEditText.setText(email != null ? email : "");
            fullNameEditText.setText(name != null ? name : "");
            phoneEditText.setText(phone != null ? phone : "");

            dobEditText.setText(dob != null ? dob : "");


            institutionEditText.setText(institution != null ? institution : "");
            Log.d("DEBUG_PROFILE", "Fetched - Email: " + email + ", Phone: " + phone + ", DOB: " + dob + ", Institute: " + institution);

            // A helper hint shows only while its email or phone value is null or empty.
            helperEmail.setVisibility((email == null || email.isEmpty()) ? View.VISIBLE : View.GONE);
            helperPhone.setVisibility((phone == null || phone.isEmpty()) ? View.VISIBLE : View.GONE);
            cursor.close();
        }
        // The frame-info overlay is three views that these two buttons show and hide together.
        frameInfoButton.setOnClickListener(view -> {
            Bundle bundle2 = new Bundle();
            bundle2.putString("info_on_frames_btn", "pressed Info button in Pilot profile to get info on frames");
            analytics.logEvent("info_on_frames_btn", bundle2);

            Log.d("Test","info_btn_check");
            frameInfoScroll.setVisibility(View.VISIBLE);
            frameInfoImage.setVisibility(View.VISIBLE);
            closeFrameInfoButton.setVisibility(View.VISIBLE);
        });

        closeFrameInfoButton.setOnClickListener(view -> {
           Bundle bundle2 = new Bundle();
           bundle2.putString("info_on_frames_close_btn", "Pressed back btn in frame info");
            frameInfoScroll.setVisibility(View.GONE);
            frameInfoImage.setVisibility(View.GONE);
            closeFrameInfoButton.setVisibility(View.GONE);
        });

        discordButton = findViewById(R.id.discordIcon);
        instagramButton = findViewById(R.id.instagramIcon);
        whatsAppButton = findViewById(R.id.whatsappIcon);

        // Each community button opens its web link with an ACTION_VIEW intent and then logs its
        // own analytics event.
        discordButton.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://discord.gg/example");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);

            Bundle bundle = new Bundle();
            bundle.putString("discord_Join_community_btn", "Pressed discord join community button");
            analytics.logEvent("discord_Join_community_btn", bundle);

        });

        instagramButton.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://www.instagram.com/example/");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);

            Bundle bundle = new Bundle();
            bundle.putString("instagram_Join_community_btn", "Pressed instagram join community button");
            analytics.logEvent("instagram_Join_community_btn", bundle);

        });

        whatsAppButton.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://forms.gle/example");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);

            Bundle bundle = new Bundle();
            bundle.putString("whatsApp_Join_community_btn", "Pressed whatsapp join community button");
            analytics.logEvent("whatsApp_Join_community_btn", bundle);

        });

        // Initializes animations for panel
        slideInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_right);
        slideOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_to_right);
        // Every slide-out ends with the edit panel and the cancel button gone. This is why the
        // click handlers only start this animation instead of hiding the panel themselves.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelButton.setVisibility(View.GONE);
                editPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Initializes class member variables
        nameEditText = findViewById(R.id.nameEditText);
        nameLayout = findViewById(R.id.textInputLayout);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.backEditButton).setOnClickListener(this);
        editPanel = findViewById(R.id.editPanel);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        addPilotButton = findViewById(R.id.addPilotButton);
        addPilotButton.setOnClickListener(this);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        developerCheckBox = findViewById(R.id.developerCheckBox);
        developerCheckBox.setTypeface(Typeface.
                createFromAsset(getAssets(),
                        "font/montserrat.ttf"));
        avatarImage = findViewById(R.id.avatarImage);
        avatarImage.setOnClickListener(this);
        // The adapter starts without a cursor; onLoadFinished supplies one.
        pilotAdapter = new PilotProfileAdapter(this, null);

        // Configures flip card and cancel button for add pilot interaction
        if (isAddPilot) {
            // Add mode opens the panel immediately, with Add Pilot disabled until a name is typed.
            developerCheckBox.setChecked(false);
            addPilotButton.setEnabled(false);
            addPilotButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            if (pilotList != null) {
                pilotList.setVisibility(View.GONE);
            }
            editPanel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }

        // The item order must match the indexes handled in the avatar dialog: 0 camera, 1 gallery,
        // and 2 either Remove or Cancel.
        photoOptions = new String[] {"Take photo",
                "Choose Photo", "Cancel" };
        photoOptionsWithRemove = new String[] {"Take photo",
                "Choose Photo", "Remove Photo", "Cancel" };

        // Starts loader
        contentUri = IxteraAviationContentProvider.userUri;
        // Uses loader id 0 with this activity as the callbacks. onCreateLoader reads contentUri,
        // which is set just above.
        getLoaderManager().initLoader(0,
                null, this);

        // Applies text watchers to edit widgets
        // Whenever, user name text edit field changes, it validates the input
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name disables both Save and Add Pilot and shows an error. Any text
                // enables them again, including whitespace alone.
                if (s.length() == 0) {
                    saveButton.setEnabled(false);
                    addPilotButton.setEnabled(false);
                    nameLayout.setError("User Name can not be empty");
                } else {
                    saveButton.setEnabled(true);
                    addPilotButton.setEnabled(true);
                    nameLayout.setError(null);
                }
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        // Every user row is queried with no filter. As an SQL ORDER BY, the comparison yields 1
        // for the active pilot and 0 for the others, so DESC lists the active pilot first and the
        // rest by user_id.
        String sortOrder = "(user_id = '" + app.user.getUserId() + "') DESC, user_id";
        CursorLoader cursorLoader = new CursorLoader(this,
                contentUri, projection, selection, selectionArgs, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is
        // releasing.
        pilotAdapter.swapCursor(null);
    }

    @Override
    public void
    onRequestPermissionsResult(int requestCode,
                               String[] permissions,
                               int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 82: {
                // Only the first result is checked, because the avatar dialog requests a single
                // permission. On grant, the gallery pick starts as request 59, just as if it had
                // been chosen again.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    permissionRequested = true;
                    Intent getContentIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getContentIntent, 59);
                } else {
                    android.widget.Toast.makeText(this, "Grant permission to select photo from your device Gallery", android.widget.Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied whenever the window regains focus, for example after a
        // dialog or the share chooser closes. LOW_PROFILE also dims any system UI that remains
        // visible.
        if (hasFocus) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // Each new user query result replaces the adapter's current cursor.
        pilotAdapter.swapCursor(data);
    }

    /**
     * Binds each user row of the loader's cursor to a pilot_profile_items card that has its own
     * edit, delete and share actions.
     */
    private class PilotProfileAdapter extends CursorRecyclerAdapter {
        private LayoutInflater inflater;
        PilotProfileAdapter(Context context, Cursor c) {
            super(context, c);
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder vH, Cursor c) {
            ProfileViewHolder callBack = (ProfileViewHolder) vH;
            bindCursorRow(callBack, c);
        }
        /**
         * Reads the row's developer flag and id and sets the row's controls. It then queries that
         * pilot's gaming progress and passes it to bindPilotStats, so each bind makes one extra
         * query.
         */
        public void bindCursorRow(ProfileViewHolder callBack, Cursor c){
            // is_developer counts as true only when it equals 1.
            callBack.isDeveloper = (c
                    .getInt(c.getColumnIndexOrThrow("is_developer"))
                    == 1);
            callBack.userId = c
                    .getString(c.getColumnIndexOrThrow("user_id"));
            // Hides edit and delete widgets unless the current user is the default user
            if (!app.user.getUserId().equals("PLUTO_DEFAULT_USER")) {
                callBack.deleteButton.setVisibility(View.INVISIBLE);
                callBack.editIcon.setVisibility(View.INVISIBLE);
            } else if (callBack.userId.equals("PLUTO_DEFAULT_USER")) {
                callBack.deleteButton.setEnabled(false);
                callBack.deleteButton.setAlpha(0.4f);
            }

            // Sets name, profile photo and developer icon on appropriate widgets
            callBack.userNameText.setText(c
                    .getString(c.getColumnIndex("user_name")));
            callBack.profileAvatar.setProfilePath(c.
                    getString(c.getColumnIndexOrThrow("user_profile_path")));
            callBack.profileAvatar.requestLayout();
            // INVISIBLE keeps the icon's space, so names line up whether or not the pilot is a
            // developer.
            if (callBack.isDeveloper) {
                callBack.developerIcon.setVisibility(View.VISIBLE);
            } else {
                callBack.developerIcon.setVisibility(View.INVISIBLE);
            }

            GamingProgress gamingProgress =
                    GamingProgress.findByUserId(context, callBack.userId);

            bindPilotStats(gamingProgress, callBack);
        }
        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent
                , int viewType) {
            // Rows are inflated without being attached to the parent, because the RecyclerView
            // adds them itself.
            View view = inflater.inflate(R.layout.pilot_profile_items,
                    parent,
                    false);
            ProfileViewHolder callBack = new ProfileViewHolder(view);
            return callBack;
        }

        // Inner class
        class ProfileViewHolder extends RecyclerView.ViewHolder {
            /**
             * bindPilotStats writes the rank name to distanceTextView, the total time to
             * levelTextView and the best time to timeTextView. The constructor binds each of them
             * to the ids used here.
             */
            TextView userNameText, levelTextView, timeTextView, distanceTextView;
            CircularImageView profileAvatar;
            ImageView deleteButton, editIcon, developerIcon,levelIcon;
            /**
             * userId and isDeveloper are refreshed on every bind, so the click handlers act on the
             * row currently shown rather than the one the holder was first created for.
             */
            String userId;
            boolean isDeveloper;
            ProgressBar progress1, progress2,progress3, progress4,progress5;
            ImageButton shareIcon;
            CardView shareCard;

            ProfileViewHolder(View view) {
                super(view);
                userNameText = view.findViewById(R.id.pilot_name_user);
                levelTextView = view.findViewById(R.id.pilot_time_total_text);
                timeTextView = view.findViewById(R.id.pilot_so_far_text);
                distanceTextView = view.findViewById(R.id.pilot_level_no_text);
                profileAvatar = view.findViewById(R.id.pilot_avatar);
                deleteButton = view.findViewById(R.id.deleteButton);
                editIcon = view.findViewById(R.id.editButton);
                developerIcon = view.findViewById(R.id.developerIcon);
                levelIcon = view.findViewById(R.id.pilot_level_icon);
                progress1 = view.findViewById(R.id.progress1);
                progress2 = view.findViewById(R.id.progress2);
                progress3 = view.findViewById(R.id.progress3);
                progress4 = view.findViewById(R.id.progress4);
                progress5 = view.findViewById(R.id.progress5);
                shareIcon = view.findViewById(R.id.shareButton);
                shareCard = view.findViewById(R.id.share_card);

                // Works like the profile card's share button but captures this row's card. The
                // calls resolve to the holder's own helper methods below.
                shareIcon.setOnClickListener(view1 -> {
                    editIcon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);

                    Bundle bundle = new Bundle();
                    bundle.putString("Profile_share_btn", "Pilot Profile share button pressed");
                    analytics.logEvent("Profile_share_btn", bundle);
                    shareImage(saveBitmapToFile(captureCardBitmap(shareCard), "temp_image.png"), "#ExampleMaker #ExampleDrone");

                    editIcon.setVisibility(View.VISIBLE);
                    shareIcon.setVisibility(View.VISIBLE);
                });



                view.findViewById(R.id.editButton)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Copies user data to Activity var
                                currentUserId = userId;
                                // Clearing tempImagePath keeps this pilot's stored photo on Save
                                // unless a new photo choice is made.
                                tempImagePath = null;

                                // Copies data to edit panel widgets
                                developerCheckBox.setChecked(isDeveloper);
                                // The name comes from the row's displayed text rather than from
                                // the cursor.
                                nameEditText.setText(userNameText.getText());
                                nameEditText.setSelection(nameEditText.getText()
                                        .length());
                                // The panel is switched to save mode: Add Pilot is hidden and Save
                                // is shown, and Save then writes to currentUserId.
                                addPilotButton.setVisibility(View.GONE);
                                saveButton.setVisibility(View.VISIBLE);
                                editPanel.setVisibility(View.VISIBLE);
                                editPanel.startAnimation(slideInAnimation);
                                cancelButton.setVisibility(View.GONE);

                                editCard.setVisibility(View.GONE);
                                detailsLayout.setVisibility(View.GONE);

                                // Sets profile photo to avatar image
                                avatarImage.setProfilePath(profileAvatar.getProfilePath());
                                avatarImage.requestLayout();
                                avatarImage.invalidate();
                            }
                        });
                view.findViewById(R.id.deleteButton)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Asks for confirmation first. YES removes this pilot's rows from
                                // the user, flight settings and gaming tables, matching on the
                                // holder's userId at click time.
                                AlertDialog.Builder builder = new AlertDialog
                                        .Builder(PilotProfileActivity.this);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.setMessage("Do you really want to delete this " +
                                        "profile? Warning: All your data will be erased.");
                                alertDialog.setButton(-1, "YES",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                getContentResolver().delete(IxteraAviationContentProvider.userUri,
                                                        "user_id = ?",
                                                        new String[]{userId});
                                                getContentResolver().delete(IxteraAviationContentProvider.flightSettingsUri,
                                                        "user_id = ?",
                                                        new String[]{userId});
                                                getContentResolver().delete(IxteraAviationContentProvider.gamingUri,
                                                        "user_id = ?",
                                                        new String[]{userId});
                                                dialogInterface.dismiss();
                                            }
                                        });
                                alertDialog.setButton(-2, "NO",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
            }
            /**
             * Same as the activity's capture, except that the colour is looked up through the
             * application.
             */
            private Bitmap captureCardBitmap(CardView cardView) {
                Bitmap b = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
                b.eraseColor(ContextCompat.getColor(getApplication(), R.color.transparent));
                Canvas canvas = new Canvas(b);
                cardView.draw(canvas);
                return b;
            }

            /**
             * Writes to the same external pictures folder and file name as the activity's version,
             * so a share from a row and one from the card overwrite each other's image.
             */
            private File saveBitmapToFile(Bitmap bitmap, String fileName) {
                File storageDir = getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(storageDir, fileName);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            /**
             * Uses the same authority and flags as the activity's shareImage. startActivity here
             * is the enclosing activity's method.
             */
            private void shareImage(File imageFile, String text) {
                if (imageFile != null && imageFile.exists()) {
                    Uri imageUri = FileProvider.getUriForFile(getApplication(),"com.ixtera.controller.fileprovider",imageFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            }
        }
    }
}
