/*
 * Models one user's flight and app settings. It holds the schema SQL, two ContentValues builders
 * for writes, a cursor reader for loads, and findByUserId to query the settings through the app's
 * content provider. Each object also travels as a Parcelable. Its fields are grouped into a string
 * array, an int array and a boolean array, which are written and read back in the same order.
 */
package app.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.ixtera.controller.data.IxteraAviationContentProvider;

public class UserSettings implements BaseColumns, Parcelable {

    /**
     * Links these settings to a user. The schema declares no uniqueness on user_id, so several
     * rows per user are possible, and findByUserId then returns the first one.
     */
    private String userId;
    private int flightSensitivity;
    private int flightMode;
    private int flightControl;
    /**
     * The four booleans are stored in INT columns and read back as true only when the value is 1.
     */
    private boolean headFreeMode;
    private boolean swipeControl;
    private boolean vibrate;
    private boolean sounds;
    private String themeId;

    public UserSettings() {

    }

    /**
     * Returns the first row for userId, or null when the query finds none; the cursor is closed
     * after the check in both cases.
     */
    public static UserSettings findByUserId(Context context, String userId) {
        ContentResolver cr = context.getContentResolver();
        UserSettings userSettings = null;
        String selection = "user_id = ?";

        Cursor cursor = cr.query(IxteraAviationContentProvider.flightSettingsUri, null, selection, new String[] {userId}, null);
        if (cursor.moveToFirst()) {
            userSettings = fromCursor(cursor);
        }

        cursor.close();

        return userSettings;
    }

    /**
     * Reads the current row by column name, so the caller must already have moved the cursor onto
     * a row; a missing column throws.
     */
    private static void populateFromCursor(UserSettings userSettings, Cursor cursor) {

        userSettings.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        userSettings.flightSensitivity = cursor.getInt(cursor.getColumnIndexOrThrow("flight_sensitivity"));
        userSettings.flightControl = cursor.getInt(cursor.getColumnIndexOrThrow("flight_control"));
        userSettings.flightMode = cursor.getInt(cursor.getColumnIndexOrThrow("flight_mode"));
        userSettings.headFreeMode = cursor.getInt(cursor.getColumnIndexOrThrow("head_free_mode")) == 1;
        userSettings.swipeControl = cursor.getInt(cursor.getColumnIndexOrThrow("swipe_control")) == 1;
        userSettings.vibrate = cursor.getInt(cursor.getColumnIndexOrThrow("vibrate")) == 1;
        userSettings.sounds = cursor.getInt(cursor.getColumnIndexOrThrow("sounds")) == 1;
        userSettings.themeId = cursor.getString(cursor.getColumnIndexOrThrow("theme_id"));

    }

    public static String getCreateSql() {
        return buildCreateTable("user_settings");
    }

    private static String buildCreateTable(String tableName) {

        // Every setting column is typed INT or TEXT, and user_id has neither a UNIQUE constraint
        // nor a foreign key, unlike the personal info table.
        return "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, flight_sensitivity INT," +
                " flight_mode INT, flight_control INT, head_free_mode INT, swipe_control INT,vibrate INT, sounds INT," +
                "theme_id TEXT );";
    }

    /**
     * Writes only the six flight columns and leaves out vibrate, sounds and theme_id. An insert
     * with these values stores NULL there, which populateFromCursor reads back as false for the
     * booleans and null for theme_id. An update leaves those three columns as they were.
     */
    public static ContentValues toContentValues(String userId, int flightControl, int flightMode, int flightSensitivity, boolean headFreeMode, boolean swipeControl) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", userId);
        contentValues.put("flight_control", flightControl);
        contentValues.put("flight_mode", flightMode);
        contentValues.put("flight_sensitivity", flightSensitivity);
        contentValues.put("head_free_mode", headFreeMode);
        contentValues.put("swipe_control", swipeControl);

        return contentValues;
    }

    /**
     * Writes all nine setting columns at once, including vibrate, sounds and theme_id.
     */
    public static ContentValues toFullContentValues(String userId, int flightControl, int flightMode, int flightSensitivity, boolean headFreeMode, boolean swipeControl, boolean vibrate, boolean sounds, String themeId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", userId);
        contentValues.put("flight_control", flightControl);
        contentValues.put("flight_mode", flightMode);
        contentValues.put("flight_sensitivity", flightSensitivity);
        contentValues.put("head_free_mode", headFreeMode);
        contentValues.put("swipe_control", swipeControl);
        contentValues.put("vibrate", vibrate);
        contentValues.put("sounds", sounds);
        contentValues.put("theme_id", themeId);

        return contentValues;
    }

    /**
     * Returns null only for a null cursor; otherwise it reads whatever row the cursor is on.
     */
    public static UserSettings fromCursor(Cursor cursor) {


        if (cursor != null) {
            UserSettings userSettings = new UserSettings();
            populateFromCursor(userSettings, cursor);

            return userSettings;
        }

        return null;
    }

    public void setFlightControl(int flightControl) {
        this.flightControl = flightControl;
    }

    public void setFlightMode(int flightMode) {
        this.flightMode = flightMode;
    }

    public void setFlightSensitivity(int flightSensitivity) {
        this.flightSensitivity = flightSensitivity;
    }

    public void setHeadFreeMode(boolean headFreeMode) {
        this.headFreeMode = headFreeMode;
    }

    public void setSounds(boolean sounds) {
        this.sounds = sounds;
    }

    public void setSwipeControl(boolean swipeControl) {
        this.swipeControl = swipeControl;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFlightControl() {
        return flightControl;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getFlightSensitivity() {
        return flightSensitivity;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHeadFreeMode() {
        return headFreeMode;
    }

    public boolean isSounds() {
        return sounds;
    }

    public boolean isSwipeControl() {
        return swipeControl;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is fixed: two strings, then three ints (sensitivity, mode, control), then four
        // booleans. UserSettings(Parcel) reads the arrays in this sequence with matching lengths.
        dest.writeStringArray(new String[]{userId, themeId});
        dest.writeIntArray(new int[]{flightSensitivity, flightMode, flightControl});
        dest.writeBooleanArray(new boolean[]{headFreeMode, swipeControl, vibrate, sounds});
    }

    public static final Creator<UserSettings> CREATOR = new Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel in) {
            return new UserSettings(in);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };

    /**
     * The array sizes 2, 3 and 4 must equal the lengths writeToParcel wrote, since the typed array
     * reads fail on a mismatch. The int order follows the write order, not the order of the field
     * declarations.
     */
    public UserSettings(Parcel in) {
        String[] sData = new String[2];
        in.readStringArray(sData);
        this.userId = sData[0];
        this.themeId = sData[1];

        int[] iData = new int[3];
        in.readIntArray(iData);

        this.flightSensitivity = iData[0];
        this.flightMode = iData[1];
        this.flightControl = iData[2];

        boolean[] bData = new boolean[4];
        in.readBooleanArray(bData);

        this.headFreeMode = bData[0];
        this.swipeControl = bData[1];
        this.vibrate = bData[2];
        this.sounds = bData[3];

    }
}
