/*
 * Copies local app data to Cloud Firestore under users/{uid}/userLoginInfo for the signed-in
 * Firebase user. That covers settings, gaming progress, contact details, aggregate flight
 * statistics and each flight log row. Each method builds a Map and writes it with set(), which
 * replaces the whole target document. Writes are asynchronous: methods return before they finish,
 * and outcomes are at most logged. syncPersonalInfo needs a signed-in user, because it reads the
 * uid without a null check; the other methods return quietly when nobody is signed in.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtera.controller.multiwiiremote.App;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public abstract class FirestoreSync {

    /**
     * settings must be non-null. Flags are sent as Firestore booleans, and updated_at is
     * device-clock epoch milliseconds.
     */
    public static void pushUserSettings(UserSettings settings) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser == null) return;

        Map<String, Object> data = new HashMap<>();
        data.put("flight_control", settings.getFlightControl());
        data.put("flight_mode", settings.getFlightMode());
        data.put("flight_sensitivity", settings.getFlightSensitivity());
        data.put("head_free_mode", settings.isHeadFreeMode());
        data.put("swipe_control", settings.isSwipeControl());
        data.put("theme_id", settings.getThemeId());
        data.put("vibrate", settings.isVibrate());
        data.put("sounds", settings.isSounds());
        data.put("updated_at", System.currentTimeMillis());
        Log.d("\uD83D\uDD25 FirestorePush", "Pushing: " + data.toString());


        // set() overwrites the UserSettings document, so any field not in data is removed from it.
        FirebaseFirestore.getInstance()
                .collection("users")
                .document(firebaseUser.getUid())
                .collection("userLoginInfo")
                .document("UserSettings")
                .set(data)
                .addOnSuccessListener(unused -> Log.d("\uD83D\uDD25 FirestorePush", "✅ Firestore sync successful"))
                .addOnFailureListener(e -> Log.e("\uD83D\uDD25 FirestorePush", "❌ Firestore sync failed", e));
    }

    /**
     * No-op when signed out or when gaming is null.
     */
    public static void pushGamingStats(GamingProgress gaming) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser == null || gaming == null) return;

        Map<String, Object> data = new HashMap<>();
        data.put("user_id", gaming.getUserId());
        data.put("level_no", gaming.getLevelNo());
        data.put("total_flight_time", gaming.getTotalFlightTime());
        data.put("best_time", gaming.getBestTime());
        data.put("points", gaming.getPoints());
        data.put("updated_at", System.currentTimeMillis());

        Log.d("🔥 FirestorePush", "Pushing Gaming: " + data.toString());

        FirebaseFirestore.getInstance()
                .collection("users")
                .document(firebaseUser.getUid())
                .collection("userLoginInfo")
                .document("Gaming")
                .set(data)
                .addOnSuccessListener(unused -> Log.d("🔥 FirestorePush", "✅ Gaming sync successful"))
                .addOnFailureListener(e -> Log.e("🔥 FirestorePush", "❌ Gaming sync failed", e));
    }

    /**
     * Create-only: reads userPersonalInfo first and writes it only when absent, so a later call
     * never changes stored email or phone.
     */
    public static void syncPersonalInfo(String email, String phone) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        DocumentReference docRef = db.collection("users")
                .document(uid)
                .collection("userLoginInfo")
                .document("userPersonalInfo");

        // Runs later, once the read completes; an existing document ends the sync.
        docRef.get().addOnSuccessListener(snapshot -> {
            if (snapshot.exists()) {
                Log.d("FirestoreSync", "✅ userPersonalInfo exists. Skipping update.");
                return;
            }

            // Null email or phone is left out; if both are null an empty document is created.
            Map<String, Object> data = new HashMap<>();
            if (email != null) data.put("email", email);
            if (phone != null) data.put("phone", phone);

            db.collection("users").document(uid).collection("userLoginInfo").document("userPersonalInfo")
                    .set(data)
                    .addOnSuccessListener(aVoid -> Log.d("FirestoreSync", "🆕 userPersonalInfo created"))
                    .addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to create userPersonalInfo", e));

        }).addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to check if userPersonalInfo exists", e));
    }

    /**
     * Totals come from FlightTracker using the application context, and the flightStats document
     * is replaced on each call. No listeners are attached, so a failed write goes unreported.
     */
    public static void pushFlightStats() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) return;

        String uid = user.getUid();
        Map<String, Object> flightStats = new HashMap<>();
        flightStats.put("totalFlights", FlightTracker.getInstance().getLogCount(App.getAppContext()));
        flightStats.put("totalCrashes", FlightTracker.getInstance().getCrashStatusCount(App.getAppContext()));
        flightStats.put("totalSmoothLands", FlightTracker.getInstance().getLandStatusCount(App.getAppContext()));
        flightStats.put("bestTime", FlightTracker.getInstance().getFlightMode());
        flightStats.put("totalFlightDuration", FlightTracker.getInstance().getTotalFlightTime(App.getAppContext()));

        firestore.collection("users")
                .document(uid)
                .collection("userLoginInfo")  // Subcollection name
                .document("flightStats")
                .set(flightStats);
    }

    /**
     * Reads every row of flight_logs through its own FlightDatabaseHelper and writes each row as a
     * separate document under userFlightLog/logs, with time_stamp as the document id. Two rows
     * with the same time_stamp target one document, so the later write replaces the earlier.
     */
    public static void pushFlightLogs() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseAuth auth = FirebaseAuth.getInstance();

        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            return;
        }
        String uid = user.getUid();


        // getColumnIndexOrThrow below throws IllegalArgumentException if a named column is missing
        // from flight_logs.
        SQLiteDatabase db = new FlightDatabaseHelper(App.getAppContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM flight_logs", null);

        // An empty table makes moveToFirst false, so nothing is pushed, but the cursor and
        // database are still closed.
        if (cursor.moveToFirst()) {
            do {
                Map<String, Object> flightData = new HashMap<>();
                flightData.put("srNo", cursor.getInt(cursor.getColumnIndexOrThrow("srno")));
                flightData.put("timestamp", cursor.getString(cursor.getColumnIndexOrThrow("time_stamp")));
                flightData.put("flightTime", cursor.getString(cursor.getColumnIndexOrThrow("flight_time")));
                flightData.put("crashStatus", cursor.getString(cursor.getColumnIndexOrThrow("crash_status")));
                flightData.put("totalFlightTime", cursor.getString(cursor.getColumnIndexOrThrow("total_flight_time")));

                // Push each flight log separately
                firestore.collection("users")
                        .document(uid)
                        .collection("userLoginInfo")
                        .document("userFlightLog")
                        .collection("logs")  // Subcollection name
                        .document(cursor.getString(cursor.getColumnIndexOrThrow("time_stamp")))  // Log specific flight
                        .set(flightData);

            } while (cursor.moveToNext());
        }
        // Closing here is fine, since each row's values were copied into its Map before set() was
        // called.
        cursor.close();
        db.close();
    }


}
