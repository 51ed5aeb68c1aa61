/*
 * Finishes phone sign-in by joining six one-digit boxes into a code and pairing it with the
 * verification id from the launching intent. The resulting credential signs in through
 * FirebaseAuth, and then Firestore's users/{uid}/userLoginInfo/info document is read. A non-blank
 * username means a known pilot: flight logs and flight stats are copied from Firestore into local
 * storage, the "loggedIn" preference is set, and MainActivity opens. Otherwise LogInActivity
 * opens. The two fetches run asynchronously and are not awaited, so navigation can happen before
 * local data is filled.
 */
package com.ixtera.controller.LoginPages;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.data.FlightDatabaseHelper;
import app.data.FlightTracker;

import com.ixtera.controller.R;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.LogInActivity;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

public class OtpCodeVerificationActivity extends AppCompatActivity {

    /**
     * The code boxes, in entry order; attachOtpWatchers and the verify button both rely on this
     * order.
     */
    EditText otpDigitOne, otpDigitTwo, otpDigitThree, otpDigitFour, otpDigitFive, otpDigitSix;
    Button verifyButton;
    /**
     * Taken from the intent's "verificationId" extra, and null if the extra was absent; verifyOtp
     * refuses to go on in that case.
     */
    String verificationId;
    FirebaseAuth firebaseAuth;

    // Fetch flight logs from Firestore and save locally to SQLite
    private void fetchFlightLogs(Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the method returns without any query or local change.
        if (user == null) return;

        String uid = user.getUid();

        db.collection("users")
                .document(uid)
                .collection("userLoginInfo")
                .document("userFlightLog")
                .collection("logs")
                .get()
                .addOnSuccessListener(querySnapshot -> {
                    if (!querySnapshot.isEmpty()) {
                        // One writable handle serves the whole loop and is closed after it; an
                        // empty result never opens the database.
                        SQLiteDatabase sqlite = new FlightDatabaseHelper(context).getWritableDatabase();

                        for (QueryDocumentSnapshot doc : querySnapshot) {
                            // Firestore stores numbers as long, and the value is narrowed to int
                            // for the srno column.
                            int srNo = doc.getLong("srNo").intValue();
                            String timeStamp = doc.getString("timestamp");
                            String flightTime = doc.getString("flightTime");
                            String crashStatus = doc.getString("crashStatus");
                            String totalFlightTime = doc.getString("totalFlightTime");

                            // Deduplication is by timestamp through FlightTracker, so fetching
                            // again on a later login does not duplicate a log that is already
                            // stored locally.
                            if (!FlightTracker.getInstance().isTimestampLogged(context, timeStamp)) {
                                ContentValues values = new ContentValues();
                                values.put("srno", srNo);
                                values.put("time_stamp", timeStamp);
                                values.put("flight_time", flightTime);
                                values.put("crash_status", crashStatus);
                                values.put("total_flight_time", totalFlightTime);
                                sqlite.insert("flight_logs", null, values);
                            }
                        }

                        sqlite.close();
                        Log.d("\ud83d\udd25 FirestoreFetch", "\u2705 Flight logs fetched and saved locally");
                    } else {
                        Log.d("\ud83d\udd25 FirestoreFetch", "\u26a0\ufe0f No flight logs found in Firestore");
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("\ud83d\udd25 FirestoreFetch", "\u274c Failed to fetch flight logs", e);
                });
    }

    // Fetch flight stats from Firestore and save locally
    private void fetchFlightStats(Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        String uid = user.getUid();

        db.collection("users")
                .document(uid)
                .collection("userLoginInfo")
                .document("flightStats")
                .get()
                .addOnSuccessListener(statsDoc -> {
                    // When the stats document is missing, the local counts are left exactly as
                    // they were.
                    if (statsDoc.exists()) {
                        int totalFlights = statsDoc.getLong("totalFlights").intValue();
                        int totalCrashes = statsDoc.getLong("totalCrashes").intValue();
                        int totalSmoothLands = statsDoc.getLong("totalSmoothLands").intValue();
                        String bestTime = statsDoc.getString("bestTime");
                        String totalDuration = statsDoc.getString("totalFlightDuration");

                        // The cloud totals overwrite the local counters instead of being added to
                        // them.
                        FlightTracker.getInstance().setCrashCount(context, totalCrashes);
                        FlightTracker.getInstance().setLandCount(context, totalSmoothLands);
                        // The best-time string is what gets passed to setFlightMode.
                        FlightTracker.getInstance().setFlightMode(bestTime);

                        // Status rows are added after the counts are set, up to one per counted
                        // event; rows already on the phone count. For example, totalCrashes of 3
                        // with one row kept gives two insertCrashStatus calls.
                        for (int i = FlightTracker.getInstance().getLandStatusCount(context); i < totalSmoothLands; i++) {
                            FlightTracker.getInstance().insertLandStatus(context, "Smooth Land");
                        }

                        for (int i = FlightTracker.getInstance().getCrashStatusCount(context); i < totalCrashes; i++) {
                            FlightTracker.getInstance().insertCrashStatus(context, "Crashed");
                        }

                        Log.d("\ud83d\udd25 FirestoreFetch", "\u2705 Flight stats fetched and saved locally");
                    } else {
                        Log.d("\ud83d\udd25 FirestoreFetch", "\u26a0\ufe0f No flight stats found in Firestore");
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("\ud83d\udd25 FirestoreFetch", "\u274c Failed to fetch flight stats", e);
                });
    }

    /**
     * Focus moves forward when a box gets a character and back when a box is emptied, so the six
     * boxes act like one field.
     */
    private void attachOtpWatchers() {
        EditText[] otpDigits = {
                otpDigitOne, otpDigitTwo, otpDigitThree,
                otpDigitFour, otpDigitFive, otpDigitSix
        };

        for (int i = 0; i < otpDigits.length; i++) {
            // A final copy of the loop index is needed because the anonymous watcher captures it.
            final int index = i;
            otpDigits[i].addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Focus moves only when a box holds exactly one character. For example, typing
                    // into the box at index 2 moves focus to index 3. The last box (index 5) keeps
                    // focus when filled, and clearing the first box leaves focus there.
                    if (s.length() == 1 && index < otpDigits.length - 1) {
                        otpDigits[index + 1].requestFocus();
                    } else if (s.length() == 0 && index > 0) {
                        otpDigits[index - 1].requestFocus();
                    }
                }
                @Override public void afterTextChanged(Editable s) {}
            });
        }
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Only reached after a successful sign-in, when FirebaseAuth reports the newly
                // signed-in user.
                String uid = user.getUid();

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                db.collection("users")
                        .document(uid)
                        .collection("userLoginInfo")
                        .document("info")
                        .get()
                        .addOnSuccessListener(documentSnapshot -> {
                            String username = documentSnapshot.getString("username");
                            // The document must exist and its username must be non-blank. A
                            // username of "  " trims to empty and sends the user to LogInActivity.
                            if (documentSnapshot.exists() && username != null && !username.trim().isEmpty()) {
                                // Both fetches start in parallel and are not waited on before
                                // MainActivity opens.
                                fetchFlightLogs(this);
                                fetchFlightStats(this);
                                // Marked signed in, as LogInActivity does for a new pilot.
                                App.getInstance().prefsEditor.putInt("loggedIn", 1).commit();
                                startActivity(new Intent(this, MainActivity.class));
                            } else {
                                startActivity(new Intent(this, LogInActivity.class));
                            }
                            // Finishing in both branches keeps the code screen off the back stack.
                            finish();
                        })
                        .addOnFailureListener(e -> {
                            // On a read failure no navigation happens and the activity stays open.
                            Toast.makeText(this, "Failed to check user status", Toast.LENGTH_SHORT).show();
                        });
            } else {
                // Reached when FirebaseAuth rejects the credential, for example because of a wrong
                // code.
                Toast.makeText(this, "Verification Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verifyOtp(String code) {
        if (verificationId == null) {
            Toast.makeText(this, "Verification ID is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // Pairs the id issued when the code was sent with the typed code; this is the only path
        // into signInWithCredential.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_otp_code_verification);

        // Pads the root layout by the system-bar insets, because edge-to-edge drawing would
        // otherwise put content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.otpVerificationLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        firebaseAuth = FirebaseAuth.getInstance();

        otpDigitOne = findViewById(R.id.otpDigit1);
        otpDigitTwo = findViewById(R.id.otpDigit2);
        otpDigitThree = findViewById(R.id.otpDigit3);
        otpDigitFour = findViewById(R.id.otpDigit4);
        otpDigitFive = findViewById(R.id.otpDigit5);
        otpDigitSix = findViewById(R.id.otpDigit6);
        verifyButton = findViewById(R.id.verifyOtpButton);

        attachOtpWatchers();

        // Read after the views are set up; nothing before the first click depends on it.
        verificationId = getIntent().getStringExtra("verificationId");

        verifyButton.setOnClickListener(view -> {
            // Each box is trimmed and empty boxes add nothing. For example, "1","2","3","4","",""
            // becomes "1234".
            String code = otpDigitOne.getText().toString().trim() +
                    otpDigitTwo.getText().toString().trim() +
                    otpDigitThree.getText().toString().trim() +
                    otpDigitFour.getText().toString().trim() +
                    otpDigitFive.getText().toString().trim() +
                    otpDigitSix.getText().toString().trim();

            // Only codes shorter than four characters are stopped here; any longer code goes to
            // verifyOtp as it is.
            if (code.length() < 4) {
                Toast.makeText(this, "Enter the complete code", Toast.LENGTH_SHORT).show();
                return;
            }

            verifyOtp(code);
        });
    }
}
