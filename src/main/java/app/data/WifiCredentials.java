/*
 * Models a saved wifi network. It provides the schema SQL, ContentValues for writes, a cursor
 * reader, a lookup by ssid through the app's content provider, and Parcelable transport of the
 * ssid and password as one string array.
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
 * Stores information related to Wifi networks
 */
public class WifiCredentials implements BaseColumns, Parcelable{

    private String ssid;
    private String password;

    /**
     * Private, so outside this class instances come only from fromCursor, findBySsid or the Parcel
     * constructor.
     */
    private WifiCredentials(){

    }

    public static String getCreateSql(){
        return buildCreateTable("pluto_wifi");
    }

    private static String buildCreateTable(String tableName){
        // ssid is NOT NULL UNIQUE, so inserting a second row with an existing ssid, or a row with
        // no ssid, violates a constraint and fails.
        return "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT NOT NULL UNIQUE," +
                " password TEXT" + " );";
    }

    public static ContentValues toContentValues(String ssid, String password){
        ContentValues contentValues = new ContentValues();
        contentValues.put("ssid", ssid);
        contentValues.put("password", password);

        return contentValues;
    }

    public static WifiCredentials fromCursor(Cursor cursor) {


        if (cursor != null) {
            WifiCredentials wifiCredentials = new WifiCredentials();
            populateFromCursor(wifiCredentials, cursor);

            return wifiCredentials;
        }

        return null;
    }

    /**
     * Because ssid is UNIQUE, at most one row can match. Returns that row, or null when the
     * network is not saved, and closes the cursor either way.
     */
    public static WifiCredentials findBySsid(Context context, String ssid) {
        ContentResolver cr = context.getContentResolver();
        WifiCredentials wifiCredentials = null;
        String selection = "ssid = ?";

        Cursor cursor = cr.query(IxteraAviationContentProvider.plutoWifiUri, null, selection, new String[] {ssid}, null);
        if (cursor.moveToFirst()) {
            wifiCredentials = fromCursor(cursor);
        }

        cursor.close();

        return wifiCredentials;
    }

    private static void populateFromCursor(WifiCredentials wifiCredentials, Cursor cursor) {
        wifiCredentials.ssid = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
        wifiCredentials.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, ssid then password, must match the Parcel constructor, which reads a
        // two-element array.
        dest.writeStringArray(new String[]{ssid, password});

    }

    public static final Creator<WifiCredentials> CREATOR = new Creator<WifiCredentials>() {
        @Override
        public WifiCredentials createFromParcel(Parcel in) {
            return new WifiCredentials(in);
        }

        @Override
        public WifiCredentials[] newArray(int size) {
            return new WifiCredentials[size];
        }
    };

    /**
     * Sized 2 to match writeToParcel, because readStringArray fails if the written length differs.
     */
    public WifiCredentials(Parcel in) {
        String[] data = new String[2];

        in.readStringArray(data);

        ssid = data[0];
        password = data[1];
    }
}
