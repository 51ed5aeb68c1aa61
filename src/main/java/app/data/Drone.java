/*
 * Keeps one drone in three shapes: a table row (getCreateTableSql defines it, toContentValues
 * writes it, fromCursor reads it), a Parcel (writeToParcel writes it, and the Parcel constructor
 * reads it back through CREATOR), and the object itself. The column names are string literals
 * repeated in all three row methods, so a renamed column must change in every one. After creation,
 * only setStatus changes a field, and it leaves the table row as it was.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

/**
 * One row of the drones table. It is also Parcelable so it can be passed between Android
 * components.
 */
public class Drone implements BaseColumns, Parcelable {
    private String name;
    /**
     * SQLite treats NULLs as distinct, so the UNIQUE ssid column takes any number of NULL ssids
     * but only one row for each non-null value.
     */
    private String ssid; // UNIQUE
    /**
     * The dates are free-form strings, and nothing here checks their format; the table keeps them
     * as TEXT.
     */
    private String purchaseDate;
    private String phoneNo;
    private String password;
    private String authKey;
    private String vendor;
    private String status;
    private String warrantyStart;
    private String warrantyEnd;
    /**
     * A primitive, so it is 0 after the no-argument constructor, and also when the column holds
     * NULL.
     */
    private int imageResId;

    /**
     * Every String starts null; fromCursor builds on this constructor and then fills each field
     * directly.
     */
    public Drone() { /* default constructor */ }

    /**
     * Here password comes before purchaseDate and phoneNo, but toContentValues takes it after
     * them; all three are Strings, so a swapped argument still compiles.
     */
    public Drone(String name, String ssid, String password, String purchaseDate, String phoneNo,
                 String authKey, String vendor, String status, String warrantyStart,
                 String warrantyEnd, int imageResId) {
        this.name = name;
        this.ssid = ssid;
        this.password = password;
        this.purchaseDate = purchaseDate;
        this.phoneNo = phoneNo;
        this.authKey = authKey;
        this.vendor = vendor;
        this.status = status;
        this.warrantyStart = warrantyStart;
        this.warrantyEnd = warrantyEnd;
        this.imageResId = imageResId;
    }

    /**
     * The column is spelled purchase_data. toContentValues and fromCursor must use that same
     * spelling. IF NOT EXISTS means edits here never change an existing table; schema changes go
     * through DatabaseSchema.upgrade.
     */
    public static String getCreateTableSql() {
        // The _id column matches BaseColumns._ID, and AUTOINCREMENT keeps SQLite from reusing the
        // id of a deleted row.
        return "CREATE TABLE IF NOT EXISTS drones (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "ssid TEXT UNIQUE, " +
                "purchase_data TEXT, " +
                "phone_no TEXT, " +
                "password TEXT, " +
                "auth_key TEXT, " +
                "vendor TEXT, " +
                "status TEXT, " +
                "warranty_start TEXT, " +
                "warranty_end TEXT, " +
                "image_res_id INTEGER" +
                ");";
    }


    // --- Parcelable Implementation ---
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. Drone(Parcel) must read the same fields in the same
        // order, so a new field goes at the same position in both.
        dest.writeString(this.name);
        dest.writeString(this.ssid);
        dest.writeString(this.purchaseDate);
        dest.writeString(this.phoneNo);
        dest.writeString(this.password);
        dest.writeString(this.authKey);
        dest.writeString(this.vendor);
        dest.writeString(this.status);
        dest.writeString(this.warrantyStart);
        dest.writeString(this.warrantyEnd);
        dest.writeInt(this.imageResId);
    }

    /**
     * Mirrors writeToParcel field for field. A mismatch shifts every later value.
     */
    protected Drone(Parcel in) {
        this.name = in.readString();
        this.ssid = in.readString();
        this.purchaseDate = in.readString();
        this.phoneNo = in.readString();
        this.password = in.readString();
        this.authKey = in.readString();
        this.vendor = in.readString();
        this.status = in.readString();
        this.warrantyStart = in.readString();
        this.warrantyEnd = in.readString();
        this.imageResId = in.readInt();
    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild a Drone from a
     * Parcel, so renaming it or narrowing its access breaks unparcelling.
     */
    public static final Creator<Drone> CREATOR = new Creator<Drone>() {
        @Override
        public Drone createFromParcel(Parcel source) {
            return new Drone(source);
        }

        @Override
        public Drone[] newArray(int size) {
            // The array's slots are all null; the Parcel fills them.
            return new Drone[size];
        }
    };

    // --- Helper Methods ---
    public static ContentValues toContentValues(final String name, final String ssid, final String purchaseDate,
                                                final String phoneNo, final String password, final String authKey,
                                                final String vendor, final String status, final String warrantyStart,
                                                final String warrantyEnd, final int imageResId) {
        // _id is not set, so an insert gets a fresh AUTOINCREMENT id. Null arguments are stored as
        // SQL NULL.
        ContentValues values = new ContentValues();
        // ContentValues is keyed by column name, so the order of the puts, such as password before
        // phone_no, doesn't matter, but every key must match the table's spelling.
        values.put("name", name);
        values.put("ssid", ssid);
        values.put("purchase_data", purchaseDate);
        values.put("password", password);
        values.put("phone_no", phoneNo);
        values.put("auth_key", authKey);
        values.put("vendor", vendor);
        values.put("status", status);
        values.put("warranty_start", warrantyStart);
        values.put("warranty_end", warrantyEnd);
        values.put("image_res_id", imageResId);
        return values;
    }

    /**
     * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * if any of the eleven columns is missing from the projection; a null projection includes them
     * all. _id is not read, and a NULL image_res_id reads as 0.
     */
    public static Drone fromCursor(Cursor cursor) {
        Drone DroneInfo = new Drone();
        // A SQL NULL in these TEXT columns comes back as a null String from a SQLite cursor.
        DroneInfo.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        DroneInfo.ssid = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
        DroneInfo.purchaseDate = cursor.getString(cursor.getColumnIndexOrThrow("purchase_data"));
        DroneInfo.phoneNo = cursor.getString(cursor.getColumnIndexOrThrow("phone_no"));
        DroneInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
        DroneInfo.authKey = cursor.getString(cursor.getColumnIndexOrThrow("auth_key"));
        DroneInfo.vendor = cursor.getString(cursor.getColumnIndexOrThrow("vendor"));
        DroneInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        DroneInfo.warrantyStart = cursor.getString(cursor.getColumnIndexOrThrow("warranty_start"));
        DroneInfo.warrantyEnd = cursor.getString(cursor.getColumnIndexOrThrow("warranty_end"));
        DroneInfo.imageResId = cursor.getInt(cursor.getColumnIndexOrThrow("image_res_id"));
        return DroneInfo;
    }


    // --- Getters ---
    public String getAuthKey() {
        return authKey;
    }


    public int getImageResId() {
        return imageResId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getSsid() {
        return ssid;
    }

    public String getStatus() {
        return status;
    }

    public String getVendor() {
        return vendor;
    }

    public String getWarrantyEnd() {
        return warrantyEnd;
    }

    public String getWarrantyStart() {
        return warrantyStart;
    }

    /**
     * The only setter: status is the one field that changes after creation, and to reach the table
     * the new value must be written back as a row.
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
