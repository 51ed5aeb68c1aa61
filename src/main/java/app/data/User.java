/*
 * Models a user row. The schema SQL, the ContentValues builder and the cursor reader all map it to
 * the user table, and findByUserId queries that table through the app's content provider.
 * Instances can also be passed between components as a Parcelable; writeToParcel and the Parcel
 * constructor share a fixed field order.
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

/**
 * Stores and helps maintain generic information about the user
 */
public class User implements BaseColumns, Parcelable {

    private String userId;
    private String userName;
    private String userProfilePath;
    /**
     * Stored in the integer column is_developer and read back as true only when the stored value
     * equals 1.
     */
    private boolean developer;

    public User() {

    }

    public static String getCreateSql() {
        return buildCreateTable("user");
    }

    private static String buildCreateTable(String tableName) {
        return "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_name TEXT," +
                " user_profile_path TEXT, is_developer INT);";
    }

    /**
     * Builds the values for the four user-table columns; the boolean goes into is_developer, which
     * SQLite stores as 1 or 0.
     */
    public static ContentValues toContentValues(String userId, String userName, String imageFilePhath,
                                                boolean isDeveloper, String baatToid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", userId);
        contentValues.put("user_name", userName);
        contentValues.put("user_profile_path", imageFilePhath);
        contentValues.put("is_developer", isDeveloper);

        return contentValues;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position the cursor first;
     * reading an unpositioned cursor fails.
     */
    public static User fromCursor(Cursor cursor) {
        if (cursor != null) {
            User user = new User();
            populateFromCursor(user, cursor);

            return user;
        }

        return null;
    }

    /**
     * Returns the first row that matches userId, or null when none match; the cursor is closed
     * before returning.
     */
    public static User findByUserId(Context context, String userId) {
        ContentResolver cr = context.getContentResolver();
        User user = null;
        String selection = "user_id = ?";

        Cursor cursor = cr.query(IxteraAviationContentProvider.userUri, null, selection, new String[]{userId}, null);
        if (cursor.moveToFirst()) {
            user = fromCursor(cursor);
        }

        cursor.close();

        return user;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter;
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    private static void populateFromCursor(User user, Cursor cursor) {
        user.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        user.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
        user.userProfilePath = cursor.getString(cursor.getColumnIndexOrThrow("user_profile_path"));
        user.developer = cursor.getInt(cursor.getColumnIndexOrThrow("is_developer")) == 1;
    }

    public String getUserId() {
        return userId;
    }

    public int describeContents() {
        return 0;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfilePath() {
        return userProfilePath;
    }

    public boolean isDeveloper() {
        return developer;
    }

    /**
     * Whether the PID screen shows its fifth tab, the user PID (item 10, raw values up to 255):
     * that one is for developers, so the pilot profile's developer flag turns it on.
     */
    public boolean isUserPidEnabled() {
        return developer;
    }

    public void setDeveloper(boolean developer) {
        this.developer = developer;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfilePath(String userProfilePath) {
        this.userProfilePath = userProfilePath;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three strings as one array and the flag as a one-element array; User(Parcel)
        // must read them back in this same order.
        dest.writeStringArray(new String[]{userId, userName, userProfilePath});
        dest.writeBooleanArray(new boolean[]{developer});
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads in writeToParcel's order. The arrays are sized 3 and 1 because readStringArray and
     * readBooleanArray fail when the written length differs.
     */
    public User(Parcel in) {
        String data[] = new String[3];

        in.readStringArray(data);

        this.userId = data[0];
        this.userName = data[1];
        this.userProfilePath = data[2];

        boolean[] bln = new boolean[1];

        in.readBooleanArray(bln);

        developer = bln[0];

    }
}
