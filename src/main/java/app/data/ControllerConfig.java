/*
 * Holds one game-controller mapping and moves it between a SQLite table, a content provider and
 * Android parcels. getCreateTableSql defines the game_controller columns and toContentValues
 * builds a row for insertion. findByDeviceId queries the provider, then fromCursor and
 * copyFromCursor turn the first matching row into an object. writeToParcel and the Parcel
 * constructor carry the same twenty values as one string, an 11-int array and an 8-float array, so
 * both must list the fields in the same order. Column names are repeated as literals in the
 * schema, the reader and the writer, and all three must stay in step.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.ixtera.controller.data.IxteraAviationContentProvider;

/**
 * Implementing BaseColumns supplies the _ID column name used as the table's primary key, alongside
 * the Parcelable contract.
 */
public class ControllerConfig implements BaseColumns, Parcelable {

    /**
     * Key of the row; the schema makes device_id NOT NULL and UNIQUE, so the table holds at most
     * one mapping per device id.
     */
    private String deviceId;
    private int armKeyCode;
    /**
     * Roll, pitch, yaw and throttle each keep an int axis plus a float min and max, stored as INT
     * and REAL columns.
     */
    private int rollAxis;
    private float rollMin;
    private float rollMax;
    private int pitchAxis;
    private float pitchMin;
    private float pitchMax;
    private int yawAxis;
    private float yawMin;
    private float yawMax;
    private int throttleAxis;
    private float throttleMin;
    private float throttleMax;
    /**
     * The four user codes plus takePicture and videoRecord are stored as plain INT columns and
     * travel at indices 5 to 10 of the parcel int array.
     */
    private int userCode;
    private int user1Code;
    private int user2Code;
    private int user3Code;
    private int takePicture;
    private int videoRecord;

    /**
     * Only fromCursor uses this; every field stays at its default until copyFromCursor fills it.
     */
    private ControllerConfig(){

    }

    /**
     * Reads the row the cursor currently points at without moving it, so the caller must position
     * the cursor first; a null cursor yields null instead of an exception.
     */
    public static ControllerConfig fromCursor(Cursor cursor) {
        ControllerConfig controllerConfig = null;
        if (cursor != null) {
            controllerConfig = new ControllerConfig();
            controllerConfig.copyFromCursor(cursor);
        }
        return controllerConfig;
    }

    /**
     * Looks up the mapping for one device through the content provider, passing the id as a
     * selection argument rather than in the selection text. Returns null when no row matches, and
     * the cursor is closed before returning.
     */
    public static ControllerConfig findByDeviceId(Context context, String deviceId) {
        Cursor cursor = context.getContentResolver().query(
                IxteraAviationContentProvider.gameControllerUri,
                null,
                "device_id = ?",
                new String[]{deviceId},
                null
        );
        ControllerConfig retConfig = null;
        // Only the first row is read; an empty result makes moveToFirst return false and leaves
        // retConfig null.
        if (cursor.moveToFirst()) {
            retConfig = ControllerConfig.fromCursor(cursor);
        }
        cursor.close();
        return retConfig;
    }

    /**
     * Pulls all twenty columns by name; getColumnIndexOrThrow throws IllegalArgumentException if
     * any is absent, so a projection must include every column (findByDeviceId passes null, which
     * selects all).
     */
    private void copyFromCursor(Cursor cursor) {
        this.deviceId = cursor.getString(cursor.getColumnIndexOrThrow("device_id"));
        this.armKeyCode = cursor.getInt(cursor.getColumnIndexOrThrow("arm_key_code"));
        this.rollAxis = cursor.getInt(cursor.getColumnIndexOrThrow("roll_axis"));
        this.rollMin = cursor.getFloat(cursor.getColumnIndexOrThrow("roll_min"));
        this.rollMax = cursor.getFloat(cursor.getColumnIndexOrThrow("roll_max"));
        this.pitchAxis = cursor.getInt(cursor.getColumnIndexOrThrow("pitch_axis"));
        this.pitchMin = cursor.getFloat(cursor.getColumnIndexOrThrow("pitch_min"));
        this.pitchMax = cursor.getFloat(cursor.getColumnIndexOrThrow("pitch_max"));
        this.yawAxis = cursor.getInt(cursor.getColumnIndexOrThrow("yaw_axis"));
        this.yawMin = cursor.getFloat(cursor.getColumnIndexOrThrow("yaw_min"));
        this.yawMax = cursor.getFloat(cursor.getColumnIndexOrThrow("yaw_max"));
        this.throttleAxis = cursor.getInt(cursor.getColumnIndexOrThrow("throttle_axis"));
        this.throttleMin = cursor.getFloat(cursor.getColumnIndexOrThrow("throttle_min"));
        this.throttleMax = cursor.getFloat(cursor.getColumnIndexOrThrow("throttle_max"));
        this.userCode = cursor.getInt(cursor.getColumnIndexOrThrow("user_code"));
        this.user1Code = cursor.getInt(cursor.getColumnIndexOrThrow("user_1_code"));
        this.user2Code = cursor.getInt(cursor.getColumnIndexOrThrow("user_2_code"));
        this.user3Code = cursor.getInt(cursor.getColumnIndexOrThrow("user_3_code"));
        this.takePicture = cursor.getInt(cursor.getColumnIndexOrThrow("take_picture"));
        this.videoRecord = cursor.getInt(cursor.getColumnIndexOrThrow("video_record"));
    }

    /**
     * Produces the SQL for the game_controller table; the statement is returned, not executed, so
     * whoever builds the database must run it.
     */
    public static String getCreateTableSql() {
       return buildCreateTableSql("game_controller");
    }

    private static String buildCreateTableSql(String tableName) {
        // _ID expands to "_id", an autoincrement primary key that copyFromCursor never reads.
        // device_id is NOT NULL UNIQUE, so inserting a second row for the same device violates the
        // constraint.
        return "CREATE TABLE " + tableName + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "device_id TEXT NOT NULL UNIQUE, "
                + "arm_key_code INT, "
                + "roll_axis INT, "
                + "roll_min REAL, "
                + "roll_max REAL, "
                + "pitch_axis INT, "
                + "pitch_min REAL, "
                + "pitch_max REAL, "
                + "yaw_axis INT, "
                + "yaw_min REAL, "
                + "yaw_max REAL, "
                + "throttle_axis INT, "
                + "throttle_min REAL, "
                + "throttle_max REAL, "
                + "user_code INT, "
                + "user_1_code INT, "
                + "user_2_code INT, "
                + "user_3_code INT, "
                + "take_picture INT, "
                + "video_record INT "
                + ");";
    }

    /**
     * Builds an insert or update row from loose values using the same column names as the schema;
     * _id is left out so SQLite assigns it. The parameter order matches the public constructor.
     */
    public static ContentValues toContentValues(String deviceId, int armKeyCode, int rollAxis, float rollMin, float rollMax,
                                                int pitchAxis, float pitchMin, float pitchMax, int yawAxis, float yawMin,
                                                float yawMax, int throttleAxis, float throttleMin, float throttleMax,
                                                int userCode, int user1Code, int user2Code, int user3Code, int takePicture, int videoRecord) {
        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("arm_key_code", armKeyCode);
        values.put("roll_axis", rollAxis);
        values.put("roll_min", rollMin);
        values.put("roll_max", rollMax);
        values.put("pitch_axis", pitchAxis);
        values.put("pitch_min", pitchMin);
        values.put("pitch_max", pitchMax);
        values.put("yaw_axis", yawAxis);
        values.put("yaw_min", yawMin);
        values.put("yaw_max", yawMax);
        values.put("throttle_axis", throttleAxis);
        values.put("throttle_min", throttleMin);
        values.put("throttle_max", throttleMax);
        values.put("user_code", userCode);
        values.put("user_1_code", user1Code);
        values.put("user_2_code", user2Code);
        values.put("user_3_code", user3Code);
        values.put("take_picture",takePicture);
        values.put("video_record",videoRecord);

        return values;
    }

    public int getUser1Code() {
        return user1Code;
    }

    public int getUser2Code() {
        return user2Code;
    }

    public int getUser3Code() {
        return user3Code;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getTakePicture() {
        return  takePicture;
    }

    public int getVideoRecord() {
        return  videoRecord;
    }

    public int getYawAxis() {
        return yawAxis;
    }

    public float getYawMax() {
        return yawMax;
    }

    public float getYawMin() {
        return yawMin;
    }

    public void setArmKeyCode(int armKeyCode) {
        this.armKeyCode = armKeyCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPitchAxis(int pitchAxis) {
        this.pitchAxis = pitchAxis;
    }

    public void setPitchMax(float pitchMax) {
        this.pitchMax = pitchMax;
    }

    public void setPitchMin(float pitchMin) {
        this.pitchMin = pitchMin;
    }

    public void setRollAxis(int rollAxis) {
        this.rollAxis = rollAxis;
    }

    public void setRollMax(float rollMax) {
        this.rollMax = rollMax;
    }

    public void setRollMin(float rollMin) {
        this.rollMin = rollMin;
    }

    public void setThrottleAxis(int throttleAxis) {
        this.throttleAxis = throttleAxis;
    }

    public int getArmKeyCode() {
        return armKeyCode;
    }

    public void setThrottleMax(float throttleMax) {
        this.throttleMax = throttleMax;
    }

    public void setThrottleMin(float throttleMin) {
        this.throttleMin = throttleMin;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setUser1Code(int user1Code) {
        this.user1Code = user1Code;
    }

    public int getPitchAxis() {
        return pitchAxis;
    }

    public void setUser2Code(int user2Code) {
        this.user2Code = user2Code;
    }

    public float getPitchMax() {
        return pitchMax;
    }

    public void setUser3Code(int user3Code) {
        this.user3Code = user3Code;
    }

    public float getPitchMin() {
        return pitchMin;
    }

    public void setUserCode(int userCode) {
        this.userCode = userCode;
    }

    public void setTakePicture(int takePicture) {
        this.takePicture = takePicture;
    }

    public int getRollAxis() {
        return rollAxis;
    }

    public void setVideoRecord(int videoRecord) {
        this.videoRecord = videoRecord;
    }

    public void setYawAxis(int yawAxis) {
        this.yawAxis = yawAxis;
    }

    public float getRollMax() {
        return rollMax;
    }

    public void setYawMax(float yawMax) {
        this.yawMax = yawMax;
    }

    public float getRollMin() {
        return rollMin;
    }

    public void setYawMin(float yawMin) {
        this.yawMin = yawMin;
    }

    public int getThrottleAxis() {
        return throttleAxis;
    }

    public float getThrottleMax() {
        return throttleMax;
    }

    public float getThrottleMin() {
        return throttleMin;
    }

    @Override
    public void writeToParcel(Parcel out, int flag){
        // Write order is string, int array, float array; the Parcel constructor must read in
        // exactly this order, and the array element order must match its index mapping, or values
        // land in the wrong fields.
        out.writeString(this.deviceId);
        out.writeIntArray(new int[]{armKeyCode, rollAxis, pitchAxis, yawAxis, throttleAxis, userCode, user1Code, user2Code, user3Code, takePicture, videoRecord});
        // Float layout: roll min/max at 0-1, pitch at 2-3, yaw at 4-5 and throttle at 6-7,
        // matching the reader.
        out.writeFloatArray(new float[]{rollMin, rollMax, pitchMin, pitchMax, yawMin, yawMax, throttleMin,throttleMax});
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<ControllerConfig> CREATOR
            = new Parcelable.Creator<ControllerConfig>() {

        @Override
        public ControllerConfig createFromParcel(Parcel in) {
            return new ControllerConfig(in);
        }

        @Override
        public ControllerConfig[] newArray(int size) {
            return new ControllerConfig[size];
        }
    };

    /**
     * Sets all twenty fields directly with no range checks, so min may exceed max and an axis may
     * be any int.
     */
    public ControllerConfig(String deviceId, int armKeyCode, int rollAxis, float rollMin, float rollMax,
                            int pitchAxis, float pitchMin, float pitchMax, int yawAxis, float yawMin,
                            float yawMax, int throttleAxis, float throttleMin, float throttleMax,
                            int userCode, int user1Code, int user2Code, int user3Code, int takePicture, int videoRecord) {
        this.deviceId = deviceId;
        this.armKeyCode = armKeyCode;
        this.rollAxis = rollAxis;
        this.rollMin = rollMin;
        this.rollMax = rollMax;
        this.pitchAxis = pitchAxis;
        this.pitchMin = pitchMin;
        this.pitchMax = pitchMax;
        this.yawAxis = yawAxis;
        this.yawMin = yawMin;
        this.yawMax = yawMax;
        this.throttleAxis = throttleAxis;
        this.throttleMin = throttleMin;
        this.throttleMax = throttleMax;
        this.userCode = userCode;
        this.user1Code = user1Code;
        this.user2Code = user2Code;
        this.user3Code = user3Code;
        this.takePicture = takePicture;
        this.videoRecord = videoRecord;
    }

    /** A copy, so that a mapping taken from the defaults can change while the defaults stay. */
    public ControllerConfig(ControllerConfig other) {
        // Every field is a primitive or an immutable String, so this field-by-field copy shares
        // nothing mutable with other; other must not be null.
        this(other.deviceId, other.armKeyCode, other.rollAxis, other.rollMin, other.rollMax, other.pitchAxis,
                other.pitchMin, other.pitchMax, other.yawAxis, other.yawMin, other.yawMax, other.throttleAxis,
                other.throttleMin, other.throttleMax, other.userCode, other.user1Code, other.user2Code,
                other.user3Code, other.takePicture, other.videoRecord);
    }

    /**
     * Mirrors writeToParcel. readIntArray and readFloatArray fill the preallocated arrays and
     * throw if the stored length differs, so 11 and 8 must match the lengths written.
     */
    public ControllerConfig(Parcel in) {
        this.deviceId = in.readString();
        int[] intData = new int[11];
        in.readIntArray(intData);
        this.armKeyCode = intData[0];
        this.rollAxis = intData[1];
        this.pitchAxis = intData[2];
        this.yawAxis = intData[3];
        this.throttleAxis = intData[4];
        this.userCode = intData[5];
        this.user1Code = intData[6];
        this.user2Code = intData[7];
        this.user3Code = intData[8];
        this.takePicture = intData[9];
        this.videoRecord = intData[10];

        float[] floatData = new float[8];
        in.readFloatArray(floatData);

        this.rollMin = floatData[0];
        this.rollMax = floatData[1];
        this.pitchMin = floatData[2];
        this.pitchMax = floatData[3];
        this.yawMin = floatData[4];
        this.yawMax = floatData[5];
        this.throttleMin = floatData[6];
        this.throttleMax = floatData[7];
    }
}
