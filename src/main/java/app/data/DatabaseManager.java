/*
 * Gives the whole process one access point to the app's SQLite database. getInstance lazily builds
 * a single DatabaseHelper and returns the shared manager. The per-table public methods forward to
 * four private helpers that insert, update, query or delete by table name. Inserts and updates
 * replace rows on conflict. getInstance must run before any other method, because helper stays
 * null until then and every helper method dereferences it. Query methods return open Cursors that
 * the caller owns and must close.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class DatabaseManager {

    //Instance  ----------------------------------------------------------------------------------
    private static class InstanceHolder {
        /**
         * Holder idiom: INSTANCE is built the first time InstanceHolder is touched, and JVM class
         * initialization makes that thread-safe without locking.
         */
        static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    //Variable  ----------------------------------------------------------------------------------
    private volatile DatabaseHelper helper;

    //Constructor----------------------------------------------------------------------------------
    private DatabaseManager() { }


    //private Methods------------------------------------------------------------------------------

    private long insertRecord(String tableName, ContentValues values) {
        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts the
        // new one; the result is the new rowid, or -1 on error.
        SQLiteDatabase writableDb = helper.getWritableDatabase();
        return writableDb.insertWithOnConflict(
                tableName,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Matches rows on ssid through a bound parameter rather than string concatenation; the
     * affected-row count from updateRecord is discarded.
     */
    public void updateDrone(ContentValues values, String ssid) {
        String selection = "ssid = ?";
        String[] selectionArgs = { ssid };
        updateRecord("drones", values, selection, selectionArgs);
    }

    /**
     * Returns the number of rows changed; a null selection updates every row, and a uniqueness
     * clash removes the conflicting row instead of failing.
     */
    private int updateRecord(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDb = helper.getWritableDatabase();
        return writableDb.updateWithOnConflict(
                tableName,
                values,
                selection,
                selectionArgs,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Builds a single-table SELECT; null columns selects all columns, and sortOrder becomes the
     * ORDER BY clause. The public wrappers always pass null groupBy and having.
     */
    private Cursor queryTable(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        SQLiteDatabase readableDb = helper.getReadableDatabase();
        return queryBuilder.query(readableDb, columns, selection, selectionArgs, groupBy, having, sortOrder);
    }

    /**
     * Returns the number of rows deleted; a null selection deletes every row in the table.
     */
    private int deleteRecord(String tableName, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDb = helper.getWritableDatabase();
        return writableDb.delete(tableName, selection, selectionArgs);
    }

    //Public Methods-------------------------------------------------------------------------------

    public static DatabaseManager getInstance(Context context) {
        // Every call passes its context to initHelper, but only the first call's context builds
        // the helper; later contexts are ignored.
        return InstanceHolder.INSTANCE.initHelper(context);
    }

    /**
     * Double-checked locking: the volatile field publishes the fully built helper to other
     * threads, and the inner check stops two threads that both saw null from each creating a
     * helper.
     */
    private DatabaseManager initHelper(Context context) {
        if (helper == null) {
            synchronized (this) {
                if (helper == null) {
                    helper = new DatabaseHelper(context);
                }
            }
        }
        return this;
    }

    // Drones -------------------------------------------------------------
    public long insertDrone(ContentValues values) {
        return insertRecord("drones", values);
    }

    /**
     * Returns every drone row; a null sortOrder leaves the row order unspecified.
     */
    public Cursor queryDrones(String sortOrder) {
        return queryTable("drones", null, null, null, null, null, sortOrder);
    }

    /**
     * With a null selection this empties the drones table.
     */
    public int deleteDrone(String selection, String[] selectionArgs) {
        return deleteRecord("drones", selection, selectionArgs);
    }


    // User Settings ------------------------------------------------------
    public long insertUserSettings(ContentValues values) {
        return insertRecord("user_settings", values);
    }

    /**
     * Same pattern as the other table groups: selection and selectionArgs form a parameterised
     * WHERE clause, and null matches all rows.
     */
    public int updateUserSettings(ContentValues values, String selection, String[] selectionArgs) {
        return updateRecord("user_settings", values, selection, selectionArgs);
    }

    public Cursor queryUserSettings(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable("user_settings", columns, selection, selectionArgs, null, null, sortOrder);
    }

    // Game Controller ----------------------------------------------------
    public long insertGameController(ContentValues values) {
        return insertRecord("game_controller", values);
    }

    public int updateGameController(ContentValues values, String selection, String[] selectionArgs) {
        return updateRecord("game_controller", values, selection, selectionArgs);
    }

    public Cursor queryGameController(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable("game_controller", columns, selection, selectionArgs, null, null, sortOrder);
    }

    // Pluto WiFi ---------------------------------------------------------
    public long insertPlutoWifi(ContentValues values) {
        return insertRecord("pluto_wifi", values);
    }

    public int updatePlutoWifi(ContentValues values, String selection, String[] selectionArgs) {
        return updateRecord("pluto_wifi", values, selection, selectionArgs);
    }

    public Cursor queryPlutoWifi(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable("pluto_wifi", columns, selection, selectionArgs, null, null, sortOrder);
    }

    // Gaming Log --------------------------------------------------------
    public long insertGaming(ContentValues values) {
        return insertRecord("gaming", values);
    }

    public int updateGaming(ContentValues values, String selection, String[] selectionArgs) {
        return updateRecord("gaming", values, selection, selectionArgs);
    }

    public Cursor queryGaming(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable("gaming", columns, selection, selectionArgs, null, null, sortOrder);
    }

    public long insertUser(ContentValues values) {
        return insertRecord("user", values);
    }

    public int updateUser(ContentValues values, String selection, String[] selectionArgs) {
        return updateRecord("user", values, selection, selectionArgs);
    }

    public Cursor queryUser(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable("user", columns, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * columns, selection and sortOrder are ignored, and selectionArgs must hold exactly one value,
     * the user_id for the single placeholder. Because both joins are inner, a user missing a
     * gaming or user_settings row yields no rows. A user with two gaming rows yields two result
     * rows.
     */
    public Cursor queryUserJoin(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "SELECT * FROM user u INNER JOIN gaming g ON u.user_id=g.user_id INNER JOIN user_settings f ON f.user_id=u.user_id WHERE u.user_id=?";
        return db.rawQuery(sql, selectionArgs);
    }

    public long insertUserPersonal(ContentValues values) {
        return insertRecord("user_personal", values);
    }

    public int updateUserPersonal(ContentValues values, String selection, String[] selectionArgs) {
        return updateRecord("user_personal", values, selection, selectionArgs);
    }

    public int deleteUser(String selection, String[] selectionArgs) {
        return deleteRecord("user", selection, selectionArgs);
    }

    public int deleteUserPersonal(String selection, String[] selectionArgs) {
        return deleteRecord("user_personal", selection, selectionArgs);
    }


    public Cursor queryUserPersonal(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable("user_personal", columns, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Applies one selection to user, user_settings and gaming, so it must name only columns all
     * three share, e.g. "user_id = ?". Only the gaming delete count is returned. The three deletes
     * are separate statements, so a failure in a later one leaves earlier deletes applied.
     */
    public int deleteUserData(String s, String[] strings) {
        deleteRecord("user", s, strings);
        deleteRecord("user_settings", s, strings);
        return deleteRecord("gaming", s, strings);
    }

    /**
     * getWritableDatabase opens the file on first use, which may trigger DatabaseHelper's create
     * or upgrade callbacks.
     */
    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * The guest user counts as present only if GamingProgress.findByUserId finds it. If not, the
     * manager is initialised with this context if needed, and all three guest rows are inserted.
     */
    public static void ensureDefaultUser(Context context) {
        GamingProgress user = GamingProgress.findByUserId(context, "PLUTO_DEFAULT_USER");
        if (user == null) {
            SQLiteDatabase db = DatabaseManager.getInstance(context).getWritableDb();
            DatabaseSchema.insertDefaultUser(context, db);
        }
    }
}
