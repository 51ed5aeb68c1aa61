/*
 * Maps content URIs under one authority to seven table codes, and forwards each query, insert,
 * update or delete to the matching method of the shared DatabaseManager. The static UriMatcher
 * turns a URI into a code, and each operation switches on that code. Reads register the URI for
 * change notifications on the returned cursor, and writes call notifyChange on the same URI, so
 * observers of a table reload after any write through this provider. A URI that matches no pattern
 * falls through every switch and yields a null cursor, a zero count or an id of -1.
 */
package com.ixtera.controller.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.data.DatabaseManager;

/**
 * Content provider exposing the app's user, device and flight tables.
 */
public class IxteraAviationContentProvider extends ContentProvider {

    /*path pattern
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/user
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/pluto_wifi
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/game_controller
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/gaming
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/flight_settings
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/user_profile
    * content://com.ixtera.controller.data.IxteraAviationContentProvider/user_personal
    * */

    private static final UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes returned by uriMatcher.match; any URI outside the seven paths returns NO_MATCH
     * and reaches no case in the switches below.
     */
    private static final int USER=100;
    private static final int PLUTO_WIFI=200;
    private static final int GAME_CONTROLLER=300;
    private static final int GAMING=400;
    private static final int FLIGHT_SETTINGS=500;
    private static final int USER_PROFILE=600;
    private static final int USER_PERSONAL=700;

    static {
        // Each path is an exact single segment with no wildcard, so a URI such as user/5 does not
        // match USER and is treated as unknown.
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "user", USER);
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "pluto_wifi", PLUTO_WIFI);
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "game_controller", GAME_CONTROLLER);
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "gaming", GAMING);
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "flight_settings", FLIGHT_SETTINGS);
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "user_profile", USER_PROFILE);
        uriMatcher.addURI("com.ixtera.controller.data.IxteraAviationContentProvider", "user_personal", USER_PERSONAL);
    }

    /**
     * Set in onCreate before any other provider call, and shared with every other holder of
     * DatabaseManager.getInstance.
     */
    private DatabaseManager database;
    /**
     * Public URIs that callers pass back into this provider; each one matches exactly one pattern
     * registered in the static block.
     */
    public static final Uri userUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/user");
    public static final Uri plutoWifiUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/pluto_wifi");
    public static final Uri gameControllerUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/game_controller");
    public static final Uri gamingUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/gaming");
    public static final Uri flightSettingsUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/flight_settings");
    public static final Uri userProfileUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/user_profile");
    public static final Uri userPersonalUri = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/user_personal");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for tables that have no delete branch here, so the caller sees no rows affected.
        int delCount=0;
        switch (uriMatcher.match(uri)){
            case USER:
                delCount=database.deleteUser(selection, selectionArgs);
                break;
            // USER_PROFILE deletes through deleteUserData and then drops into the shared break
            // below, so only that one database call runs for it.
            case USER_PROFILE:
                delCount=database.deleteUserData(selection, selectionArgs);
            case PLUTO_WIFI:
            case GAME_CONTROLLER:
            case GAMING:
            case FLIGHT_SETTINGS:
            case USER_PERSONAL:
                break;
        }
        // Observers are notified for every URI, even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Kept at -1 for USER_PROFILE and for unmatched URIs, so the returned URI then ends in
        // /-1.
        long newId=-1;
        switch (uriMatcher.match(uri)){
            case USER:
                newId=database.insertUser(contentValues);
                break;
            case PLUTO_WIFI:
                newId=database.insertPlutoWifi(contentValues);
                break;
            case GAME_CONTROLLER:
                newId=database.insertGameController(contentValues);
                break;
            case GAMING:
                newId=database.insertGaming(contentValues);
                break;
            case FLIGHT_SETTINGS:
                newId=database.insertUserSettings(contentValues);
                break;
            case USER_PROFILE:
                break;
            case USER_PERSONAL:
                newId=database.insertUserPersonal(contentValues);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended as a path segment; an insert into user that returns 5 gives
        // the user URI followed by /5.
        return Uri.withAppendedPath(uri,""+newId);
    }

    @Override
    public boolean onCreate() {
        // Runs before any query or write, so database is never null in the methods above;
        // returning true reports a successful start.
        database = DatabaseManager.getInstance(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for unmatched URIs, which skips the notification setup below and returns null
        // to the caller.
        Cursor cursor=null;
        switch (uriMatcher.match(uri)){
            case USER:
                cursor=database.queryUser(projection, selection, selectionArgs, sortOrder);
                break;
            case PLUTO_WIFI:
                cursor=database.queryPlutoWifi(projection, selection, selectionArgs, sortOrder);
                break;
            case GAME_CONTROLLER:
                cursor=database.queryGameController(projection, selection, selectionArgs, sortOrder);
                break;
            case GAMING:
                cursor=database.queryGaming(projection, selection, selectionArgs, sortOrder);
                break;
            case FLIGHT_SETTINGS:
                cursor=database.queryUserSettings(projection, selection, selectionArgs, sortOrder);
                break;
            case USER_PROFILE:
                // The profile URI reads a joined result rather than a single table; App reads
                // user, settings and progress from one row of it.
                cursor=database.queryUserJoin(projection, selection, selectionArgs, sortOrder);
                break;
            case USER_PERSONAL:
                cursor=database.queryUserPersonal(projection, selection, selectionArgs, sortOrder);
                break;
        }
        if (cursor != null) {
            // Ties the cursor to this URI so that the notifyChange calls in insert, update and
            // delete mark it as changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // USER_PROFILE has no update branch, so updates to it and to unmatched URIs report 0 rows.
        int updateCount=0;
        switch (uriMatcher.match(uri)){
            case USER:
                updateCount=database.updateUser(contentValues, selection, selectionArgs);
                break;
            case PLUTO_WIFI:
                updateCount=database.updatePlutoWifi(contentValues, selection, selectionArgs);
                break;
            case GAME_CONTROLLER:
                updateCount=database.updateGameController(contentValues, selection, selectionArgs);
                break;
            case GAMING:
                updateCount=database.updateGaming(contentValues, selection, selectionArgs);
                break;
            case FLIGHT_SETTINGS:
                updateCount=database.updateUserSettings(contentValues, selection, selectionArgs);
                break;
            case USER_PROFILE:
                break;
            case USER_PERSONAL:
                updateCount=database.updateUserPersonal(contentValues, selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
