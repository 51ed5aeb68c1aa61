/*
 * Signs a pilot in through Firebase by one of two routes chosen with a toggle: a one-time code
 * sent to a 10-digit number with "+91" in front, or an email sign-in link. For the link route, the
 * address is kept in the "prefs" shared preferences until the link reopens this screen and
 * onResume completes sign-in. Both routes then read the users/{uid}/userLoginInfo/info document in
 * Firestore to choose the next screen. If that document qualifies, the app sets loggedIn, pulls
 * cloud flight logs and stats into local storage, and opens MainActivity; otherwise it opens
 * LogInActivity. A code that is sent rather than verified on the spot is handed on to
 * OtpCodeVerificationActivity.
 */
package com.ixtera.controller.LoginPages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.data.FirestoreSync;
import app.data.FlightDatabaseHelper;
import app.data.FlightTracker;

import com.ixtera.controller.R;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.LogInActivity;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class OtpLoginActivity extends AppCompatActivity {

    EditText inputField;
    Button sendButton;
    TextView toggleText;
    /**
     * Starts in phone mode; the toggle flips it, the verify dialog's Cancel button resets it to
     * true, and the send button reads it to choose between a code and a link.
     */
    boolean phoneMode = true;
    FirebaseAuth auth;
    /**
     * Set only by onCodeSent and passed on as an intent extra.
     */
    String verificationId;
    boolean termsAccepted = false;
    /**
     * Holds the most recent verify dialog so dismissDialog can close it; each showVerifyDialog
     * call replaces the reference.
     */
    private Dialog dialog;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_otp_login);
        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The terms dialog cannot be cancelled and appears on every onCreate. Its checkbox
        // listener uses analytics, which is assigned below before the user can tap anything.
        showTermsDialog();

        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("OtpLoginActivity", null);

        toggleText = findViewById(R.id.toggleText);
        inputField = findViewById(R.id.inputField);
        sendButton = findViewById(R.id.sendButton);

        // Each tap swaps the hint, the input type and both labels together, so the keyboard and
        // the button text always match the current mode.
        toggleText.setOnClickListener(v -> {
            phoneMode = !phoneMode;
            if (phoneMode) {
                inputField.setHint("Enter Phone Number");
                toggleText.setText("Use Email");
                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                sendButton.setText("Send OTP");
            } else {
                inputField.setHint("Enter Email");
                toggleText.setText("Use Phone Number");
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                sendButton.setText("Verify");
            }
            // Cleared so a phone number is not carried into the email field, or the reverse.
            inputField.getText().clear();
        });


        // Handle button click
        sendButton.setOnClickListener(v -> {
            String input = inputField.getText().toString().trim();

            if (phoneMode) {
                // Only exactly ten ASCII digits pass, with no spaces or leading plus; for example
                // "1234567890" is sent as "+911234567890".
                if (!input.matches("^\\d{10}$")) {
                    inputField.setError("Enter a valid 10-digit phone number");
                    inputField.requestFocus();
                    return;
                }
                sendOtp("+91" + input);
            } else {
                // Checked with the platform's EMAIL_ADDRESS pattern before any request is made.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                    inputField.setError("Enter a valid email");
                    inputField.requestFocus();
                    return;
                }
                sendMagicLink(input);
            }
        });

        // Registering with an e-mail address and a password is the third way in.
        findViewById(R.id.registerEmailText).setOnClickListener(v ->
                startActivity(new Intent(this, RegisterEmailActivity.class)));


    }

    @Override
    protected void onResume() {
        super.onResume();

        // The link comes in as the intent data when the email sign-in link opens this activity.
        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.d("MagicLink", "Intent data: " + data);

        // onResume runs on every return to the foreground, and getIntent() keeps the launching
        // intent, so the link is taken off it before use and is tried only once.
        if (data != null && FirebaseAuth.getInstance().isSignInWithEmailLink(data.toString())) {
            intent.setData(null);
            // The address comes from sendMagicLink, which saves it only after Firebase accepts the
            // send; signInWithEmailLink needs that same address along with the link.
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            String savedEmail = prefs.getString("email", null);

            Log.d("MagicLink", "Email from prefs: " + savedEmail);

            if (savedEmail != null) {
                // The verify dialog covers the wait. The Firestore read's success and failure
                // listeners both close it, and so does the sign-in failure branch.
                showVerifyDialog();

                FirebaseAuth.getInstance().signInWithEmailLink(savedEmail, data.toString())
                        .addOnCompleteListener(task1 -> {
                            if (task1.isSuccessful()) {
                                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                FirebaseFirestore.getInstance()
                                        .collection("users").document(userId)
                                        .collection("userLoginInfo").document("info")
                                        .get()
                                        .addOnSuccessListener(doc -> {

                                            Log.d("MagicLink", "isOnlineUser: " + doc.exists() + ", isLocalUser: " + ( App.getInstance().getLocalUser() != null && App.getInstance().getLocalUser().getUserName() != null && !App.getInstance().getLocalUser().getUserName().isEmpty()) +",username:"+(App.getInstance().getLocalUser() != null ? App.getInstance().getLocalUser().getUserName() : null));
                                            dismissDialog();

                                            // The email route decides by whether the document
                                            // exists alone; the phone route below also requires a
                                            // non-blank username.
                                            if (doc.exists()) {
                                                Log.d("MagicLink", "✅ Returning user. Redirecting to MainActivity");
                                                // Both copies run asynchronously and are only
                                                // started here. They keep running after finish() is
                                                // called below.
                                                saveFlightLogs(this);
                                                saveFlightStats(this);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("returning_user_MovingTo_mainActivity", "returning_user_MovingTo_mainActivity");
                                                analytics.logEvent("returning_user_MovingTo_mainActivity", bundle);
                                                // Marked signed in, as LogInActivity does for a new pilot.
                                                App.getInstance().prefsEditor.putInt("loggedIn", 1).commit();
                                                Intent intent2 = new Intent(this, MainActivity.class);
                                                startActivity(intent2);
                                            } else {
                                                Log.d("MagicLink", "🆕 New user. Redirecting to LogInActivity");
                                                Bundle bundle = new Bundle();
                                                bundle.putString("New_user_MovingTo_LoginActivity", "New_user_MovingTo_LoginActivity");
                                                analytics.logEvent("New_user_MovingTo_LoginActivity", bundle);
                                                startActivity(new Intent(this, LogInActivity.class));
                                            }
                                            finish(); //  Close current activity in both cases
                                        })
                                        .addOnFailureListener(e -> {
                                            dismissDialog(); // Still dismiss on error
                                            Toast.makeText(this, "Failed to load user info", Toast.LENGTH_SHORT).show();
                                        });

                                // Runs as soon as the Firestore read is started, without waiting
                                // for its result, and takes the address and number from the
                                // signed-in Firebase user.
                                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                                String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
                                FirestoreSync.syncPersonalInfo(email, phone);

                            } else {
                                dismissDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("Login_failed", "Login_failed");
                                analytics.logEvent("Login_failed", bundle);
                                // This branch opens LogInActivity without calling finish(), so
                                // this screen stays on the back stack.
                                startActivity(new Intent(OtpLoginActivity.this, LogInActivity.class));
                                Log.e("MagicLink", "Sign-in FAILED", task1.getException());
                                Toast.makeText(OtpLoginActivity.this, "Login Failed", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(this, "Missing email. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Copies the user's cloud flight log documents into the local flight_logs table. A document is
     * skipped when FlightTracker already reports its timestamp as logged, so running this again
     * adds no rows with a repeated timestamp. It does nothing when no user is signed in.
     */
    private void saveFlightLogs(Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null) return;

        String uid = user.getUid();

        db.collection("users")
                .document(uid)
                .collection("userLoginInfo")
                .document("userFlightLog")
                .collection("logs")
                .get()
                .addOnSuccessListener(querySnapshot -> {
                    // The local database is opened only when at least one log document came back,
                    // and it is closed after the loop.
                    if (!querySnapshot.isEmpty()) {
                        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
                        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

                        for (QueryDocumentSnapshot doc : querySnapshot) {
                            // srNo is stored in Firestore as a number, read as a Long and narrowed
                            // to int for the srno column.
                            int loggedSrNo = doc.getLong("srNo").intValue();
                            String timestamp = doc.getString("timestamp");
                            String flightTime = doc.getString("flightTime");
                            String crashStatus = doc.getString("crashStatus");
                            String totalFlightTime = doc.getString("totalFlightTime");

                            // Duplicates are detected by timestamp alone; the other fields are not
                            // compared.
                            if (!FlightTracker.getInstance().isTimestampLogged(context, timestamp)) {

                                ContentValues cv = new ContentValues();
                                cv.put("srno", loggedSrNo);
                                cv.put("time_stamp", timestamp);
                                cv.put("flight_time", flightTime);
                                cv.put("crash_status", crashStatus);
                                cv.put("total_flight_time", totalFlightTime);

                                sqLiteDatabase.insert("flight_logs", null, cv);
                            }
                        }
                        sqLiteDatabase.close();
                        Log.d("🔥 FirestoreFetch", "✅ Flight logs fetched and saved locally");
                    } else {
                        Log.d("🔥 FirestoreFetch", "⚠️ No flight logs found in Firestore");
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("🔥 FirestoreFetch", "❌ Failed to fetch flight logs", e);
                });
    }

    /**
     * Restores the crash count, land count and best time from the flightStats document into
     * FlightTracker. It then tops up the local status rows so each counter has a matching row. It
     * does nothing without a signed-in user, and it only logs when the document is missing or the
     * read fails.
     */
    private void saveFlightStats(Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null) return;

        String uid = user.getUid();

        db.collection("users")
                .document(uid)
                .collection("userLoginInfo")
                .document("flightStats")
                .get()
                .addOnSuccessListener(snap -> {
                    if (snap.exists()) {
                        int totalFlights = snap.getLong("totalFlights").intValue();
                        int crashes = snap.getLong("totalCrashes").intValue();
                        int landings = snap.getLong("totalSmoothLands").intValue();
                        String bestTime = snap.getString("bestTime");
                        String totalDuration = snap.getString("totalFlightDuration");

                        FlightTracker.getInstance().setCrashCount(context, crashes);
                        FlightTracker.getInstance().setLandCount(context, landings);
                        // The best time from the cloud is passed to setFlightMode unchanged.
                        FlightTracker.getInstance().setFlightMode(bestTime);

                        // Status rows are added up to one per counted event; rows already on the
                        // phone count. For example, landings = 3 and crashes = 2 on an empty phone
                        // add three "Smooth Land" rows and two "Crashed" rows.
                        for (int i = FlightTracker.getInstance().getLandStatusCount(context); i < landings; i++) FlightTracker.getInstance().insertLandStatus(context, "Smooth Land");
                        for (int i = FlightTracker.getInstance().getCrashStatusCount(context); i < crashes; i++) FlightTracker.getInstance().insertCrashStatus(context, "Crashed");

                        Log.d("🔥 FirestoreFetch", "✅ Flight stats fetched and saved locally");
                    } else {
                        Log.d("🔥 FirestoreFetch", "⚠️ No flight stats found in Firestore");
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("🔥 FirestoreFetch", "❌ Failed to fetch flight stats", e);
                });
    }

    /**
     * Asks Firebase to email a sign-in link that opens inside this app (handleCodeInApp). The
     * Android package settings ask for installation if the app is missing and set a minimum
     * version of "24".
     */
    private void sendMagicLink(String email) {
        ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder()
                .setUrl("https://skywardlabs.example/email-verify")
                .setHandleCodeInApp(true)
                .setAndroidPackageName("com.ixtera.controller", true, "24")
                .build();

        auth.sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Toast.makeText(this, "Pluto just dropped a mail at " + email + "! , Check your inbox, pilot ", Toast.LENGTH_LONG).show();

                        // The address is stored only after Firebase accepts the request; onResume
                        // reads it back when the link opens the app.
                        getSharedPreferences("prefs", MODE_PRIVATE)
                                .edit()
                                .putString("email", email)
                                .apply();

                        // Shows the waiting dialog right after the send. Cancel on that dialog
                        // also returns the screen to phone mode.
                        showVerifyDialog();

                    } else {
                        Toast.makeText(this, "Error: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Starts Firebase phone verification with a 60-second timeout, tied to this activity. Every
     * outcome arrives through verificationCallbacks rather than a return value.
     */
    private void sendOtp(String phone) {
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(verificationCallbacks)
                .build());
    }

    /**
     * Handles the three outcomes of phone verification: a code was sent, verification finished
     * without a typed code, or verification failed.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(id, token);
            verificationId = id;
            Toast.makeText(OtpLoginActivity.this, "OTP Sent", Toast.LENGTH_SHORT).show();

            // The id travels as the "verificationId" extra so the next screen can build a
            // credential from the code the user types.
            Intent intent = new Intent(OtpLoginActivity.this, OtpCodeVerificationActivity.class);
            intent.putExtra("verificationId", verificationId);
            startActivity(intent);
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            Toast.makeText(OtpLoginActivity.this, "Verification Complete", Toast.LENGTH_SHORT).show();
            signInWithPhoneCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only a toast is shown; the user stays on this screen and can send again.
            Toast.makeText(OtpLoginActivity.this, "Verification Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Signs in with a credential that was verified automatically. It then reads the same info
     * document as the email route, but sends the user to MainActivity only when that document
     * holds a non-blank username.
     */
    private void signInWithPhoneCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Toast.makeText(this, "Login Successful", Toast.LENGTH_SHORT).show();
                // Led on as when the code is typed: a pilot with a cloud username to the flight
                // screen, signed in, and anyone else to profile creation.
                FirebaseFirestore.getInstance().collection("users").document(auth.getCurrentUser().getUid())
                        .collection("userLoginInfo").document("info").get()
                        .addOnSuccessListener(doc -> {
                            // getString returns null when the document does not exist, so the
                            // combined check below sends a missing or blank username to
                            // LogInActivity.
                            String username = doc.getString("username");
                            if (doc.exists() && username != null && !username.trim().isEmpty()) {
                                saveFlightLogs(this);
                                saveFlightStats(this);
                                App.getInstance().prefsEditor.putInt("loggedIn", 1).commit();
                                startActivity(new Intent(this, MainActivity.class));
                            } else {
                                startActivity(new Intent(this, LogInActivity.class));
                            }
                            finish();
                        });
            } else {
                // On failure nothing is opened and this screen stays as it is.
                Toast.makeText(this, "Login Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new dialog on each call. It cannot be cancelled by back or by an outside tap, so
     * only its Cancel button or dismissDialog closes it.
     */
    private void showVerifyDialog() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify_email);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            // Transparent window background with the screen behind it dimmed to 40%.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setDimAmount(0.4f);
        }
        TextView cancelBtn = dialog.findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(v -> {
            dismissDialog();
            Bundle bundle = new Bundle();
            bundle.putString("verify_dialog_dismiss", "verify_dialog_dismiss");
            analytics.logEvent("Login_verify_dialog_dismiss", bundle);

            // Sets phone mode directly instead of flipping it, so after Cancel the screen is
            // always in phone mode, whichever mode it was in.
            phoneMode = true;
            inputField.setHint("Enter Phone Number");
            toggleText.setText("Use Email");
            inputField.setInputType(InputType.TYPE_CLASS_PHONE);
            sendButton.setText("Send OTP");
            inputField.getText().clear();

        });
        dialog.show();
    }

    /**
     * Does nothing when no verify dialog has been built or the current one is already closed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the terms text in a dialog that cannot be cancelled. Continue stays disabled and half
     * transparent until the checkbox is ticked.
     */
    private void showTermsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_terms_and_conditions, null);

        TextView termsText = view.findViewById(R.id.termsText);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        Button continueButton = view.findViewById(R.id.continueButton);

        termsText.setTextColor(Color.parseColor("#3C3C3C"));
        termsText.setText(
            "Terms and Conditions for Pluto Controller App\n\n" +

            "1. Acceptance of Terms\n" +
            "By downloading, installing, or using the Pluto Controller app (\"App\"), you agree to comply with and be bound by these Terms and Conditions (\"Terms\"). " +
            "If you do not agree to these Terms, please do not use the App.\n\n" +

            "2. App Overview\n" +
            "Pluto Controller is developed by Skyward Labs Inc, A company specializing in nano-drones. " +
            "The App enables users to control Pluto drones via a smartphone interface, offering features such as automated flight commands, pilot profiles, diagnostics, and external joystick compatibility.\n\n" +

            "3. User Obligations\n" +
            "- You must be at least the age of majority in your jurisdiction to use the App.\n" +
            "- You agree to use the App in accordance with all applicable laws and regulations.\n" +
            "- You are responsible for maintaining the confidentiality of your account and any activity under it.\n\n" +

            "4. Intellectual Property\n" +
            "All content, features, and functionality in the App are the exclusive property of Skyward Labs Inc and are protected by intellectual property laws. " +
            "You may not reproduce, distribute, or create derivative works without explicit permission.\n\n" +

            "5. User-Generated Content\n" +
            "By submitting any content through the App, you grant Skyward Labs a non-exclusive, royalty-free, perpetual license to use, modify, and display such content. " +
            "You represent that you have the rights to any content you submit and that it does not infringe on any third-party rights.\n\n" +

            "6. Prohibited Conduct\n" +
            "You agree not to:\n" +
            "- Use the App for any unlawful purpose.\n" +
            "- Transmit any viruses or malicious code.\n" +
            "- Attempt to gain unauthorized access to the App or its systems.\n" +
            "- Disrupt or interfere with the App’s functionality.\n\n" +

            "7. Modifications to the App\n" +
            "Skyward Labs reserves the right to modify or discontinue the App at any time without notice. We are not liable for any modification, suspension, or discontinuation of the App.\n\n" +

            "8. Limitation of Liability\n" +
            "The App is provided on an \"as-is\" and \"as-available\" basis. Skyward Labs makes no warranties regarding the App's performance or reliability. " +
            "We are not liable for any damages resulting from your use of the App.\n\n" +

            "9. Privacy Policy\n" +
            "Your use of the App is also governed by our Privacy Policy. Please review it at: https://www.skywardlabs.example/privacy-policy/\n\n" +

            "10. Governing Law\n" +
            "These Terms are governed by the laws of India. Any disputes will be subject to the exclusive jurisdiction of the courts in Mumbai, Maharashtra.\n\n" +

            "11. Contact Information\n" +
            "Email: support@skywardlabs.example\n" +
            "Phone: +91 5550100100\n" +
            "Address: Skyward Labs Inc, Unit 1, Example Business Park,\n" +
            "Main Road, Sample City 000000"
    );


        // This local dialog hides the dialog field, so dismissDialog never closes the terms
        // dialog; only its Continue button does.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();

        // requireNonNull throws if the AlertDialog has no window at this point.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        continueButton.setEnabled(false);
        continueButton.setAlpha(0.5f);

        // Every change updates the button and logs the analytics event, including when the box is
        // unticked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            continueButton.setEnabled(isChecked);
            continueButton.setAlpha(isChecked ? 1f : 0.5f);
            Bundle bundle = new Bundle();
            bundle.putString("terms_and_conditions_checked", "terms_and_conditions_checked");
            analytics.logEvent("terms_and_condition_checked", bundle);
        });

        // Reachable only while the box is ticked, because the button is disabled otherwise.
        continueButton.setOnClickListener(v -> {
            termsAccepted = true;
            dialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("terms_and_conditions_pressed_continue", "terms_and_conditions_pressed_continue");
            analytics.logEvent("terms_and_conditions_pressed_continue", bundle);
        });

        dialog.show();
    }

}
