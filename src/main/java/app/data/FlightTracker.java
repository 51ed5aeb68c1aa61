/*
 * Records flight sessions into the flight_log.db tables and reads summaries back out. One shared
 * instance keeps a running total flight time in hours, minutes and seconds, the last landing
 * status and a time guard. recordLandingStatus should run before recordFlightEntry, because the
 * status it saves is written into the next log row. recordFlightEntry reloads the stored total,
 * adds the new mm:ss duration, numbers the row one past the highest srno and inserts it unless a
 * duplicate is detected. The count setters and insert methods append rows rather than update, and
 * the getters read either row counts or the newest row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FlightTracker {

    /**
     * Lazily created by getInstance; all callers share its totals, landStatus and
     * previousTimestamp.
     */
    private static FlightTracker instance;
    private final ArrayList<LogEntry> logEntries = new ArrayList<>();

    /**
     * Running total carried between recordFlightEntry calls; reloaded from the newest stored row
     * whenever that row's total is not 00:00:00.
     */
    private int totalHours = 0, totalMinutes = 0, totalSeconds = 0;
    private String sessionTag;
    /**
     * Last value passed to recordLandingStatus, written as crash_status of the next log row; null
     * until that method runs.
     */
    private String landStatus;
    private String session_id;
    /**
     * Wall-clock milliseconds of the last accepted entry; starting at 0 lets the first call always
     * pass the two-second guard.
     */
    private long previousTimestamp = 0;
    
    /**
     * Public mirrors of the last value passed to each count setter; they start at 0 and are never
     * read back from the database.
     */
    public int CRASH_COUNT;
    public int LAND_COUNT;
    public int NOOB_COUNT;
    private String FLIGHT_MODE;
    
    /**
     * Immutable in-memory copy of one flight_logs row, built from the same values that
     * insertLogRow receives.
     */
    public static class LogEntry {
        private final int srno;
        private final String timestamp;
        private final String flightTime;
        private final String crashStatus;
        private final String totalFlightTime;

        public LogEntry(int srno, String timestamp, String flightTime, String crashStatus, String totalFlightTime) {
            this.srno = srno;
            this.timestamp = timestamp;
            this.flightTime = flightTime;
            this.crashStatus = crashStatus;
            this.totalFlightTime = totalFlightTime;
        }
    }

    private FlightTracker() {}

    private int oldCount = 0;

    // Adds an "mm:ss" duration to the running total
    private void addDuration(String flightTime) {
        String[] parts = flightTime.split(":");
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);

        totalHours += hours / 60;
        totalMinutes += hours % 60;

        totalSeconds += minutes;
        totalMinutes += totalSeconds / 60;
        totalSeconds = totalSeconds % 60;

        totalHours += totalMinutes / 60;
        totalMinutes = totalMinutes % 60;
    }

    private String getCurrentTimestamp() {
        // The pattern has one-second resolution, so two entries in the same second share a stamp,
        // which the UNIQUE time_stamp column and isTimestampLogged guard against.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * COUNT(*) always returns one row, so an empty table gives 0.
     */
    public int getLogCount(Context context) {
        int count = 0;
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM flight_logs", null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }

        return count;
    }
    public static FlightTracker getInstance() {
        if (instance == null) {
            instance = new FlightTracker();
        }
        return instance;
    }

    private String formatTotalFlightTime() {
        // Folds the parts into seconds and splits again, so unnormalized parts still print
        // correctly: 1 h 12 m 5 s is 4325 s, shown as 01:12:05. Hours above 99 print with more
        // digits.
        int totalTime = totalHours * 3600 + totalMinutes * 60 + totalSeconds;

        int hours = totalTime / 3600;
        int minutes = (totalTime % 3600) / 60;
        int seconds = totalTime % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * parseHours, parseMinutes and parseSeconds expect an HH:mm:ss string such as a stored
     * total_flight_time; a string with too few fields throws ArrayIndexOutOfBoundsException and a
     * non-number throws NumberFormatException.
     */
    private int parseHours(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]);
    }

    private int parseMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[1]);
    }

    private int parseSeconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[2]);
    }

    // Setter for session id
    public void setSessionId(String sessionId) {
        this.session_id = sessionId;
    }

    /**
     * Each count setter updates its public field and appends a new row with the value, so the
     * table keeps every value ever set rather than one current value.
     */
    public void setCrashCount(android.content.Context context, int crashCount) {
        CRASH_COUNT = crashCount;
        insertCrashCount(context, CRASH_COUNT);
    }

    public void setNoobCount(android.content.Context context, int noobCount) {
        NOOB_COUNT = noobCount;
        insertNoobCount(context, NOOB_COUNT);
    }

    public void setLandCount(android.content.Context context, int landCount) {
        LAND_COUNT = landCount;
        insertLandCount(context, LAND_COUNT);
    }

    /**
     * Looks up rows with exactly this time_stamp using a bound argument; true means an insert with
     * this stamp would hit the UNIQUE constraint.
     */
    public boolean isTimestampLogged(Context context, String timestamp) {
        boolean exists = false;

        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = "time_stamp = ?";
        String[] selectionArgs = { timestamp };
        String[] columns = { "time_stamp" };

        Cursor cursor = db.query(
                "flight_logs",     // table name
                columns,           // column names
                selection,         // WHERE clause
                selectionArgs,     // WHERE clause args
                null,              // GROUP BY
                null,              // HAVING
                null               // ORDER BY
        );

        exists = cursor.getCount() > 0;
        cursor.close();

        db.close();
        return exists;
    }


    // Setter for session tag
    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }
    public String getFlightMode() {
        return FLIGHT_MODE;
    }

    // Set flight mode
    public void setFlightMode(String mode) {
        FLIGHT_MODE = mode;
    }


    /**
     * MAX(srno) over the whole table; recordFlightEntry adds 1 to it for the next row's number.
     */
    private int getMaxSrNo(Context context) {
        int maxSrNo = 0;
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getReadableDatabase();

        String[] columns = new String[] { "MAX(srno)" };
        Cursor cursor = db.query("flight_logs", columns, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            maxSrNo = cursor.getInt(0); // index starts from 0
            cursor.close();
        }

        return maxSrNo;
    }


    /**
     * Takes total_flight_time from the row with the highest srno, which recordFlightEntry stores
     * as the cumulative total; with no rows the default 00:00:00 is returned.
     */
    public String getTotalFlightTime(Context context) {
        String total = "00:00:00";
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getReadableDatabase();

        String[] columns = new String[] { "total_flight_time" };
        String orderBy = "srno DESC";
        String limit = "1";

        Cursor cursor = db.query(
                true,               // distinct
                "flight_logs",      // table
                columns,            // columns
                null,               // selection
                null,               // selectionArgs
                null,               // groupBy
                null,               // having
                orderBy,            // orderBy
                limit               // limit
        );

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("total_flight_time");
            total = cursor.getString(columnIndex);
            cursor.close();
        }

        return total;
    }


    public int getNoobCount(Context context) {
        return getLatestNoobCount(context);
    }


    /**
     * Counts rows, not distinct values: each Smooth Land or In-flight Disarm event appends one row
     * to flight_land_status.
     */
    public int getLandStatusCount(Context context) {
        int count = 0;
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM flight_land_status", null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * The same row count for flight_crash_status, which gains one row per Crashed event.
     */
    public int getCrashStatusCount(Context context) {
        int count = 0;
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM flight_crash_status", null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }



    /**
     * Appends one status row; the logged id is -1 if the insert failed.
     */
    public void insertCrashStatus(Context context, String status) {
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("crash_status_count", status);
        long id = db.insert("flight_crash_status", null, values);
        Log.d("landTest", "Inserted crash status row with ID: " + id);
    }

    public void insertLandStatus(Context context, String status) {
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("land_status_count", status);
        long id = db.insert("flight_land_status", null, values);
        Log.d("landTest", "Inserted land status row with ID: " + id);
    }



    public void insertLandCount(Context context, int count) {
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("land_count", count);
        long id = db.insert("flight_land_counts", null, values);
        Log.d("FlightCount", "Inserted land row with ID: " + id);
    }


    public void insertCrashCount(Context context, int count) {
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("crash_count", count);
        long id = db.insert("flight_crash_counts", null, values);
        Log.d("FlightCount", "Inserted Crash row with ID: " + id);
    }

    public void insertNoobCount(Context context, int count) {
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("noob_count", count);
        long id = db.insert("flight_noob_counts", null, values);
        Log.d("FlightCount", "Inserted Noob row with ID: " + id);
    }

    /**
     * Reads noob_count from the newest row by _id, so it returns the last value stored through
     * setNoobCount or insertNoobCount, or 0 when the table is empty.
     */
    public int getLatestNoobCount(Context context) {
        int noobCount = 0;
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "flight_noob_counts",
                new String[]{"noob_count"},
                null,
                null,
                null,
                null,
                "_id DESC",
                "1"
        );

        if (cursor != null && cursor.moveToFirst()) {
            noobCount = cursor.getInt(cursor.getColumnIndexOrThrow("noob_count"));
            cursor.close();
        }

        return noobCount;
    }
    /**
     * Newest time_stamp by text order; the yyyy-MM-dd HH:mm:ss format sorts chronologically when
     * compared as text.
     */
    public String getLatestTimestamp(Context context) {
        String timestamp = "";

        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String table = "flight_logs";
        String[] columns = { "time_stamp" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "time_stamp DESC";  // Order descending to get latest first
        String limit = "1";  // Limit to 1 row

        Cursor cursor = db.query(
                true,              // distinct
                table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit
        );

        if (cursor != null && cursor.moveToFirst()) {
            timestamp = cursor.getString(cursor.getColumnIndex("time_stamp"));
            cursor.close();
        }

        return timestamp;
    }

    // Record a log entry to the database
    public void recordFlightEntry(Context context, String duration) {

        // The stored total becomes the base; if it reads 00:00:00, because there are no rows or
        // nothing was accumulated, the in-memory totals are kept as they are.
        String previousFlightTime = getTotalFlightTime(context);

        if (!previousFlightTime.equals("00:00:00")) {
            totalHours = parseHours(previousFlightTime);
            totalMinutes = parseMinutes(previousFlightTime);
            totalSeconds = parseSeconds(previousFlightTime);
        }

        addDuration(duration);

        int srNumber = getMaxSrNo(context);
        String timestamp = getCurrentTimestamp();

        long currentTime = System.currentTimeMillis();
        long MIN_LOG_INTERVAL = 2000; // 2 seconds buffer

        // Calls that come less than 2000 ms after the last accepted entry return here and write no
        // row.
        if (currentTime - previousTimestamp < MIN_LOG_INTERVAL) {
            Log.d("FlightLogData", "Entry ignored to avoid duplicates within 2 seconds");
            return;
        } else {
            previousTimestamp = currentTime;
        }

        // formatTotalFlightTime is evaluated twice but returns the same string both times, since
        // the totals do not change in between.
        LogEntry logEntry = new LogEntry(srNumber + 1, timestamp, duration, landStatus, formatTotalFlightTime());
        logEntries.add(logEntry);

        // A second duplicate guard: if a row with the same second-level stamp is already stored,
        // no insert happens, and the two FirestoreSync pushes run only in the inserting branch.
        if (!isTimestampLogged(context, timestamp)) {
            insertLogRow(context, srNumber + 1, timestamp, duration, landStatus, formatTotalFlightTime());
            FirestoreSync.pushFlightLogs();
            FirestoreSync.pushFlightStats();


        } else {
            Log.d("FlightLogData", "Duplicate timestamp found, entry ignored");
        }
    }


    /**
     * Inserts one flight_logs row as given; a repeated time_stamp makes insert return -1, which is
     * logged instead of thrown.
     */
    public void insertLogRow(Context context, int srno, String timestamp, String flightTime, String crashStatus, String totalFlightTime) {
        SQLiteDatabase db;
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("srno", srno);
        values.put("time_stamp", timestamp);
        values.put("flight_time", flightTime);
        values.put("crash_status", crashStatus);
        values.put("total_flight_time", totalFlightTime);
        long id = db.insert("flight_logs", null, values);
        Log.d("FlightLogData", "Inserted row with ID: " + id);

    }

    // Record landing status (Crashed, Smooth Land or In-flight Disarm)
    public void recordLandingStatus(Context context, String status) {

        // landStatus is stored for any input, including unrecognized strings, but only the three
        // listed values add a row; status must not be null because equals is called on it.
        landStatus = status;
        if (status.equals("Crashed")) {
            insertCrashStatus(context, "Crashed");
            Log.d("landTest","Crashed");

        }

        else if (status.equals("Smooth Land")) {
            // Smooth Land and In-flight Disarm both go to flight_land_status, so
            // getLandStatusCount counts them together.
            insertLandStatus(context,"Smooth Land");
            Log.d("landTest","smooth landed");

        }
        else if (status.equals("In-flight Disarm")) {
            insertLandStatus(context,"In-flight Disarm");
            Log.d("landTest","In-flight Disarm");

        }
        else {
            Log.d("landTest","Null");
        }
    }


}
