/*
 * Registers the signed-in user's profile: a username, a display name, an optional institution, a
 * developer flag and a profile photo. On create it loads the stored username for the fixed local
 * id "PLUTO_DEFAULT_USER" and makes it unique against every userLoginInfo subcollection in
 * Firestore; UsernameWatcher then rechecks the name after each edit, sharing handler, submitButton
 * and statusText with this class. The photo dialog either starts camera capture (request 34) or a
 * gallery pick (request 12, after permission request 81), and both write into the temp avatar
 * file. Submit first updates the local user row, then saveUserData2 writes Firestore, the local
 * tables and the loggedIn preference, and opens MainActivity.
 */
package com.ixtera.controller.multiwiiremote;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import app.device.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.data.User;

import view.CircularImageView;

public class LogInActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG="LogInActivity";
    private App app;
    private ImageView developerBadge;

    private CircularImageView avatarView;
    private EditText usernameInput,nameInput, institutionInput;
    Button submitButton;
    private Button userButton, developerButton;
    private CheckBox developerCheckBox;
    TextView statusText;

    /**
     * tempImagePath stays null until a photo is taken, picked or removed, and removal stores
     * "remove"; defaultImagePath is set as a side effect of defaultAvatarFile() and is nulled on
     * submit when the photo was removed.
     */
    private String tempImagePath,defaultImagePath;
    /**
     * Dialog item indexes map to actions in onClick. Index 2 means Remove only in the four-item
     * list; in the three-item list it is Cancel and matches no branch, so the dialog just closes.
     */
    private String[] photoOptions,photoOptionsWithRemove;

    /**
     * Shared with UsernameWatcher, which clears every pending callback before posting a new check,
     * so only the check for the latest text survives.
     */
    final Handler handler = new Handler();
    /**
     * Reset to true on each gallery request, then cleared if any listed permission is missing.
     */
    private boolean permissionGranted;
    private View decorView;

    private FirebaseFirestore firestore;

    private FirebaseAuth firebaseAuth;


    /**
     * Starts empty, and only checkUsernameAvailable reads or writes it.
     */
    private String lastCheckedUsername = "";

    /**
     * Queries the userLoginInfo subcollections of all users for documents whose username field
     * equals the argument; the name counts as available only when the result is empty. The
     * callback runs later, when the query completes, and a failed query reports false, so the
     * submit button stays disabled.
     */
    final void checkUsernameAvailable(String username, AvailabilityCallback callback) {
        // For the same text as the previous call it returns at once and the callback is not
        // invoked, so the button and status keep whatever the last result set.
        if (username.equals(lastCheckedUsername)) return; // skip duplicate check
        lastCheckedUsername = username;

        firestore.collectionGroup("userLoginInfo")
                .whereEqualTo("username", username)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        boolean isAvailable = task.getResult().isEmpty();
                        Log.d(TAG, "✅ Username available: " + isAvailable);
                        callback.onResult(isAvailable);
                    } else {
                        callback.onResult(false);
                        Log.e(TAG, "Error checking username availability", task.getException());
                    }
                });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// Initialize Firebase Firestore instance
        firestore = FirebaseFirestore.getInstance();
        // Both instances must be set before loadSavedUsername below, because it queries firestore
        // straight away.
        firebaseAuth = FirebaseAuth.getInstance();

        // Full screen without statur bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_log_in);


        // Keep immersive mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        decorView = getWindow().getDecorView();
        // Hides the navigation and status bars; in sticky mode, swiped-in bars hide themselves
        // again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        DeviceUtils.keepImmersiveMode(decorView);

        app = (App) getApplication();

        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            TextView versionText = findViewById(2131363618);
            versionText.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        photoOptions = new String[]{"Take photo", "Choose Photo", "Cancel"};
        photoOptionsWithRemove = new String[]{"Take photo", "Choose Photo", "Remove Photo","Cancel"};

        developerBadge = findViewById(2131362349);

        findViewById(2131362348);

        submitButton = findViewById(2131361963);
        submitButton.setOnClickListener(this);
        avatarView = findViewById(2131362045);
        avatarView.setOnClickListener(this);

        developerCheckBox = findViewById(2131362024);
        developerCheckBox.setTypeface(Typeface.createFromAsset(getAssets(),
                "font/montserrat.ttf")); // setting the text typeface

        // The badge's visibility tracks the checkbox; the same checkbox supplies the developer
        // flag that is saved on submit.
        developerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            developerBadge.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });


        userButton = findViewById(2131361993);
        developerButton = findViewById(2131361994);

        // Find views
        institutionInput = findViewById(2131362171);
        // Must run after both userButton and developerButton are found, since it styles both; true
        // starts with the user option highlighted.
        selectUserType(true);

        // Initially institution input is hidden
        institutionInput.setVisibility(View.GONE);



        statusText = findViewById(2131363696);

        usernameInput = findViewById(2131362173);
        nameInput = findViewById(2131362172);

        /** load saved userName. Fetch it from database as we
         * are very sure the user data have alreay been loaded
         * to the database whenever this activity is launched
         */
        loadSavedUsername();

        // --- User Button click: hides the institution input field ---
                userButton.setOnClickListener(v -> {
                    // The user option hides the institution field; any text already typed stays in
                    // it and is still read on submit.
                    institutionInput.setVisibility(View.GONE);
                    selectUserType(true);
                });


        // handling default guest username
        if ("Guest User".equalsIgnoreCase(usernameInput.getText().toString().trim())) {
            usernameInput.setText("");
        }

        // Read immediately after loadSavedUsername returns. That method fills the field only
        // inside its Firestore callback, so this sees only text set synchronously, and the delayed
        // check runs only when that text is non-empty.
        String currentUsername = usernameInput.getText().toString().trim();

        // continue your username availability flow...
        if (!currentUsername.isEmpty()) {
            // The 800 ms delay matches UsernameWatcher's debounce; the watcher's first edit
            // removes this pending check from the shared handler.
            handler.postDelayed(() -> checkUsernameAvailable(currentUsername, available -> {
                if (available) {
                    submitButton.setEnabled(true);
                    statusText.setText("");
                } else {
                    submitButton.setEnabled(false);
                    statusText.setText("Username already taken. Try another.");
                }
            }), 800);
        }



        // --- Developer Button click ---
        developerButton.setOnClickListener(v -> {
            // The developer option shows the institution field, whose text is saved only when it
            // is non-empty.
            institutionInput.setVisibility(View.VISIBLE);
            selectUserType(false);
        });

        // Registered last, so the synchronous setText calls above don't trigger it, but the later
        // setText from ensureUniqueUsername's callback does.
        usernameInput.addTextChangedListener(new UsernameWatcher(this));
    }

    /**
     * Points to a hidden file in the app-specific external Pictures directory and records its path
     * in defaultImagePath, which the submit branch then passes to User.toContentValues.
     */
    private File defaultAvatarFile() {
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(picturesDir, ".PLUTO_DEFAULT_USER.jpg");
        defaultImagePath = file.getAbsolutePath();
        return file;
    }

    // Call this whenever you create file for camera or gallery copy
    private File tempAvatarFile() {
        // Records the temp path in tempImagePath as a side effect, which onActivityResult and
        // onClick rely on; it uses the same directory as the default avatar file.
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(picturesDir, ".temp_user_dp.jpg");
        tempImagePath = file.getAbsolutePath();
        return file;
    }

    /**
     * Gets true only when a completed query found no document with that username.
     */
    interface AvailabilityCallback {
        void onResult(boolean isAvailable);
    }

    /**
     * Gets the first candidate found free: either the base name or the base name with a suffix.
     */
    interface UsernameCallback {
        void onResult(String finalUsername);
    }

    /**
     * The first attempt is the base name unchanged.
     */
    private void ensureUniqueUsername(String baseUsername, UsernameCallback callback) {
        tryUsername(baseUsername, baseUsername, callback);
    }

    /** Takes candidate if it is free, else tries baseUsername with a new random suffix. */
    private void tryUsername(String baseUsername, String candidate, UsernameCallback callback) {
        // Each retry appends "_" and a random number from 0 to 9998 to the base, not to the last
        // candidate, so names don't grow: "pilot" taken becomes, for example, "pilot_4821". One
        // query runs per attempt, and a failed query also leads to another attempt.
        checkUsernameAvailable(candidate, available -> {
            if (available) {
                callback.onResult(candidate);
            } else {
                // generate new random username
                tryUsername(baseUsername, baseUsername + "_" + new Random().nextInt(9999), callback);
            }
        });
    }



    /* Loads the saved user name while launching LogInActivity
     * and makes sure it is unique before showing it.
     */
    private void loadSavedUsername() {
        // Looks up the fixed local user id; a missing row, a null name or "Guest User" (in any
        // case) leaves the field empty with no query.
        User user = User.findByUserId(this, "PLUTO_DEFAULT_USER");

        if (user != null) {
            String userName = user.getUserName();
            if (userName != null && !"Guest User".equalsIgnoreCase(userName)) {
                // The callback fills the field and shows a toast only when a suffixed name
                // replaced the stored one.
                ensureUniqueUsername(userName, finalUsername -> {
                    usernameInput.setText(finalUsername);
                    if (!finalUsername.equals(userName)) {
                        Toast.makeText(LogInActivity.this,
                                "Your username was taken. New username assigned: " + finalUsername,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                usernameInput.setText("");
            }
        } else {
            usernameInput.setText("");
        }
    }



    /**
     * Needs a signed-in Firebase user; without one it only logs, so nothing is saved and the
     * activity stays open. It merges the map into users/{uid}/userLoginInfo/info, so stored fields
     * missing from the map are kept. On success it writes the local tables, sets loggedIn and
     * moves to MainActivity; on failure it shows a toast and stays.
     */
    private void saveUserData2(String username,boolean isDeveloper) {
        Log.d(TAG, "✅ Proceeding to saveUserData");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String userId = firebaseUser.getUid();

            String institution = institutionInput.getText().toString().trim();
            String name=nameInput.getText().toString().trim();

            Map<String, Object> userData = new HashMap<>();
            userData.put("userId", userId);
            userData.put("username", username);
            userData.put("name", name);

            // Comes from the checkbox, not from userButton or developerButton, which only style
            // the buttons and toggle the institution field.
            userData.put("isDeveloper", isDeveloper);

            // Left out when empty, so under merge any institution stored earlier stays in the
            // document.
            if (!institution.isEmpty()) {
                userData.put("institution", institution);
            }

            // Device clock in milliseconds at the time of the call.
            userData.put("timestamp", System.currentTimeMillis());

            // Save under /users/{uid}/userLoginInfo/info
            firestore.collection("users")
                    .document(userId)
                    .collection("userLoginInfo")
                    .document("info")
                    .set(userData, SetOptions.merge())
                    .addOnSuccessListener(aVoid -> {
                        Log.d(TAG, "✅ User data saved under userLoginInfo!");


                        // save in databse too...
                        saveLocalUserData(username,isDeveloper,institution);

                        // Step 1: Insert user info into local database
                        ContentValues values = new ContentValues();
                        // Inserted under the same fixed local id on every successful save; email
                        // and phone come from the current Firebase user and may be null, for
                        // example phone for an email-only account.
                        values.put("user_id", "PLUTO_DEFAULT_USER");
                        values.put("email", firebaseAuth.getCurrentUser().getEmail());
                        values.put("name", name);
                        values.put("phone", firebaseAuth.getCurrentUser().getPhoneNumber() );
                        if (!institution.isEmpty()) {
                            values.put("institution", institution);
                        }


                        // Inserting user data into the database
                        getContentResolver().insert(IxteraAviationContentProvider.userPersonalUri, values);



                        // Step 2: Mark user as logged in locally
                        app.prefsEditor.putInt("loggedIn", 1);
                        // commit() writes synchronously before the activity switch; SplashActivity
                        // reads a "loggedIn" int of 1 from app.prefs to go straight to
                        // MainActivity.
                        app.prefsEditor.commit();

                        Intent intent = new Intent(LogInActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack.
                        finish();
                    })
                    .addOnFailureListener(e -> {
                        DeviceUtils.showToast("Failed to save user data. Try again." , this );

                        Log.e(TAG, "Failed to save user data", e);
                    });
        } else {
            Log.e(TAG, "🔥 FirebaseAuth.getInstance().getCurrentUser() is NULL");
        }
    }

    /**
     * Tries an update first and inserts only when no row for the fixed id was updated, so at most
     * one insert happens per call.
     */
    private void saveLocalUserData(String username, boolean isDeveloper, String institution) {
        ContentValues values = new ContentValues();
        values.put("user_id", "PLUTO_DEFAULT_USER");
        values.put("user_name", username);
        values.put("is_developer", isDeveloper);

        // Update if exists, else insert
        int rowsUpdated = getContentResolver().update(
                IxteraAviationContentProvider.userUri,
                values,
                "user_id = ?",
                new String[]{"PLUTO_DEFAULT_USER"}
        );

        if (rowsUpdated == 0) {
            getContentResolver().insert(IxteraAviationContentProvider.userUri, values);
        }
    }








    // Call this when switching
    private void selectUserType(boolean isUser) {
        // Swaps the text colours and backgrounds so the chosen button is highlighted; true
        // highlights userButton.
        if (isUser) {
            userButton.setTextColor(getResources().getColor(2131100797));
            developerButton.setTextColor(getResources().getColor(2131099771));
            userButton.setBackgroundResource(2131231529);
            developerButton.setBackgroundResource(2131231532);
        } else {
            developerButton.setTextColor(getResources().getColor(2131100797));
            userButton.setTextColor(getResources().getColor(2131099771));
            userButton.setBackgroundResource(2131231528);
            developerButton.setBackgroundResource(2131231533);
        }
    }

    /**
     * Request 34 is the camera capture; the image was written to the file passed as EXTRA_OUTPUT,
     * so data is not read. Request 12 is the gallery pick; results other than RESULT_OK leave the
     * avatar unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 34:

                if (resultCode == RESULT_OK) {
                    // tempImagePath was set by tempAvatarFile() when the capture intent was built.
                    avatarView.setProfilePath(tempImagePath);
                    avatarView.requestLayout();
                    avatarView.invalidate();
                }

                break;

            case 12:
                if (resultCode == RESULT_OK) {

                    // A null URI shows a toast and returns before any file work.
                    Uri imageUri = data.getData();

                    if (imageUri == null) {
                        DeviceUtils.showToast("Something went wrong. Please try again",this);
                        return;

                    }

                    // The DATA column gives a file-system path, which is copied into the app's own
                    // temp file so later reads don't depend on the original.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                    if(cursor != null) {
                        // The picked image is copied into a private file
                        // to avoid any future file not found error.
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String picturePath = cursor. getString(columnIndex);
                        cursor.close();
                        try {
                            // tempAvatarFile() is evaluated before the copy starts, so
                            // tempImagePath is set even when the copy throws.
                            DeviceUtils.copyFile(new File(picturePath), tempAvatarFile());
                        } catch (IOException e) {
                            DeviceUtils.showToast("Choose profile photo again", this);
                            e.printStackTrace();
                        }

                        avatarView.setProfilePath(tempImagePath);
                        avatarView.requestLayout();
                        avatarView.invalidate();
                    }
                }
                break;
        }
    }

    /**
     * Handles the submit button and the avatar, and dispatches on the view id.
     */
    public void onClick(View layoutVew) {

        switch (layoutVew.getId()) {

            case 2131361963:
                try {
                    ContentValues contentValues;
                    // Null means no photo action happened, so only the name and the developer flag
                    // are updated and the stored photo path is untouched. Otherwise a removed
                    // photo (null view path) stores a null path, and a present photo is copied
                    // into the default file, which also sets defaultImagePath.
                    if(tempImagePath != null) {
                        if(avatarView.getProfilePath() == null)
                            defaultImagePath = null;
                        else {
                            // copy file into storage
                            DeviceUtils.copyFile(new File(tempImagePath), defaultAvatarFile());
                        }
                        contentValues = User.toContentValues("PLUTO_DEFAULT_USER",
                                usernameInput.getText().toString(), defaultImagePath,
                                developerCheckBox.isChecked(),
                                institutionInput.getText().toString().trim());
                    }
                    else {
                        contentValues = new ContentValues();
                        contentValues.put("user_name", usernameInput.getText().toString());
                        contentValues.put("is_developer", developerCheckBox.isChecked());
                    }
                    // The returned row count is ignored; with no row for the fixed id nothing is
                    // written here, and saveLocalUserData inserts one only after Firestore
                    // succeeds.
                    getContentResolver().update(IxteraAviationContentProvider.userUri,
                            contentValues,
                            "user_id = ?",
                            new String[]{"PLUTO_DEFAULT_USER"});

                    Log.d(TAG, "➡️ About to call saveUserData()");
                    saveUserData2(usernameInput.getText().toString(), developerCheckBox.isChecked());

                } catch (IOException e) {
                    DeviceUtils.showToast("Unknown error occurred. Try Again." ,this );

                    e.printStackTrace();
                }
                break;

            case 2131362045:
            case 2131362348:
                AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
                // The Remove option is offered only while the avatar shows a photo.
                String[] options = avatarView.getProfilePath() == null ? photoOptions : photoOptionsWithRemove;
                builder.setItems(options,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if(which == 0) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Ensure that there's a camera activity to handle the intent
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    // Create the File where the photo should go
                                    File photoFile = tempAvatarFile();
                                    // Continue only if the File was successfully created
                                    if (photoFile != null) {
                                        // The authority string has to match a FileProvider the app
                                        // declares, or getUriForFile throws.
                                        Uri photoURI = FileProvider.getUriForFile(LogInActivity.this,
                                                "com.ixtera.controller.fileprovider",
                                                photoFile);
                                        // The grant lets the camera app write the photo into the
                                        // content URI and read it.
                                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                        startActivityForResult(takePictureIntent, 34);
                                    }
                                }
                            }
                            else if(which == 1){

                                // Any missing permission is requested with code 81;
                                // onRequestPermissionsResult then opens the gallery. If all are
                                // held, the gallery opens at once.
                                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE  };
                                ArrayList<String> ungrantedPermissions = new ArrayList<>();
                                permissionGranted = true;
                                for (String permission : PERMISSIONS) {
                                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                        ungrantedPermissions.add(permission);
                                        permissionGranted = false;
                                    }
                                }

                                if (!permissionGranted) {
                                    ActivityCompat.requestPermissions(this,
                                            ungrantedPermissions.toArray(new String[]{}),
                                            81);
                                }
                                else {
                                    Intent intent = new Intent(
                                            Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, 12);
                                }

                            }
                            else if(which == 2 && options == photoOptionsWithRemove) {
                                    // Remove photo
                                avatarView.setProfilePath(null);
                                avatarView.requestLayout();
                                avatarView.invalidate();
                                // The "remove" marker makes tempImagePath non-null, so submit
                                // takes the photo branch and, because the view path is now null,
                                // stores a null photo path.
                                tempImagePath = "remove";

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                break;

        }
    }
    /**
     * Only the first grant result is checked, because request 81 asks for a single permission.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 81: {

                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, open the gallery
                    permissionGranted = true;
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 12);

                } else {
                    // permission denied
                    Toast.makeText(this, "Grant permission to select photo from your device Gallery", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }


    }


    /**
     * Reapplies the flags whenever focus returns, such as after a dialog or the camera closes. It
     * uses non-sticky immersive mode plus low profile, unlike onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
