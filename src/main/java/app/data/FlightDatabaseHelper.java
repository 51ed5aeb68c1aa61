/*
 * Creates and opens the flight_log.db SQLite database behind the flight tracker: flight_logs holds
 * one row per recorded flight, and six more tables each keep an append-only history of a single
 * count or status value.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FlightDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "flight_log.db";
    private static final int DATABASE_VERSION = 1;

    public FlightDatabaseHelper(Context context) {
        // Version 1 is passed to SQLiteOpenHelper, which calls onCreate on first open and
        // onUpgrade only after this constant is raised.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time_stamp is UNIQUE, so a second row with the same second-resolution stamp is rejected;
        // SQLiteDatabase.insert reports that as -1 rather than throwing.
        db.execSQL("CREATE TABLE flight_logs (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "srno INTEGER, " +
                "time_stamp TEXT UNIQUE, " +
                "flight_time TEXT, " +
                "crash_status TEXT, " +
                "total_flight_time TEXT" +
                ");");

        // land_counts table
        db.execSQL("CREATE TABLE flight_land_counts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "land_count INTEGER" +
                ");");

        // crash_counts table
        db.execSQL("CREATE TABLE flight_crash_counts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "crash_count INTEGER" +
                ");");

        // noob_counts table
        db.execSQL("CREATE TABLE flight_noob_counts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "noob_count INTEGER" +
                ");");

        // day_counts table
        db.execSQL("CREATE TABLE flight_day_counts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "day_count INTEGER" +
                ");");

        // land_status table
        db.execSQL("CREATE TABLE flight_land_status (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "land_status_count TEXT" +
                ");");

        // crash_status table
        db.execSQL("CREATE TABLE flight_crash_status (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "crash_status_count TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop every table and rebuild it through onCreate, so all stored logs and counts
        // are lost on any version increase; a new table must be added to both this list and
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS flight_logs");
        db.execSQL("DROP TABLE IF EXISTS flight_land_counts");
        db.execSQL("DROP TABLE IF EXISTS flight_crash_counts");
        db.execSQL("DROP TABLE IF EXISTS flight_noob_counts");
        db.execSQL("DROP TABLE IF EXISTS flight_day_counts");
        db.execSQL("DROP TABLE IF EXISTS flight_land_status");
        db.execSQL("DROP TABLE IF EXISTS flight_crash_status");
        onCreate(db); // recreate tables
    }
}
