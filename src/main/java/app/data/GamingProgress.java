/*
 * Holds one user's game progress (level, total flight time, best time and points) and moves it
 * between the gaming table, a content provider and Android parcels. The schema, toContentValues
 * and copyFromCursor repeat the same five column names. writeToParcel and the Parcel constructor
 * use a string, one int and a three-float array in a fixed order.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.ixtera.controller.data.IxteraAviationContentProvider;

public class GamingProgress implements BaseColumns, Parcelable {

    private String userId;
    private int levelNo;
    private float totalFlightTime;
    private float bestTime;
    private float points;

    public static String getCreateTableSql() {
        return buildCreateTableSql("gaming");
    }

    /**
     * user_id has no UNIQUE constraint, so several rows may exist for the same user.
     */
    private static String buildCreateTableSql(String tableName) {
        return "CREATE TABLE " + tableName + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT, "
                + "level_no INT, "
                + "total_flight_time REAL, "
                + "best_time REAL, "
                + "points REAL "
                + ");";
    }

    /**
     * _id is left out so SQLite assigns it.
     */
    public static ContentValues toContentValues(String userId, int levelNo, float totalFlightTime, float bestTime, float points) {
        ContentValues values =  new ContentValues();
        values.put("user_id", userId);
        values.put("level_no", levelNo);
        values.put("total_flight_time", totalFlightTime);
        values.put("best_time", bestTime);
        values.put("points", points);
        return values;
    }

    public static GamingProgress fromCursor(Cursor cursor) {
        GamingProgress gamingProgress = null;
        if (cursor != null) {
            gamingProgress = new GamingProgress();
            gamingProgress.copyFromCursor(cursor);
        }
        return gamingProgress;
    }

    /**
     * Queries by user_id with a bound argument and no sort order, so when several rows match, the
     * one returned depends on the order the provider yields; returns null when none match.
     */
    public static GamingProgress findByUserId(Context context, String userId) {
        Cursor cursor = context.getContentResolver().query(
                IxteraAviationContentProvider.gamingUri,
                null,
                "user_id = ?",
                new String[]{userId},
                null
        );
        GamingProgress gamingProgress = null;
        if (cursor.moveToFirst()) {
            gamingProgress = GamingProgress.fromCursor(cursor);
        }
        cursor.close();
        return gamingProgress;
    }

    /**
     * Reads the current row; each getColumnIndexOrThrow throws IllegalArgumentException if the
     * projection lacks that column.
     */
    private void copyFromCursor(Cursor cursor) {
        this.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        this.levelNo = cursor.getInt(cursor.getColumnIndexOrThrow("level_no"));
        this.totalFlightTime = cursor.getFloat(cursor.getColumnIndexOrThrow("total_flight_time"));
        this.bestTime = cursor.getFloat(cursor.getColumnIndexOrThrow("best_time"));
        this.points = cursor.getFloat(cursor.getColumnIndexOrThrow("points"));
    }

    public void setTotalFlightTime(float totalFlightTime) {
        this.totalFlightTime = totalFlightTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getBestTime() {
        return bestTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevelNo() {
        return levelNo;
    }

    public float getPoints() {
        return points;
    }

    public float getTotalFlightTime() {
        return totalFlightTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setBestTime(float bestTime) {
        this.bestTime = bestTime;
    }

    public void setLevelNo(int levelNo) {
        this.levelNo = levelNo;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    /**
     * The order here must match the Parcel constructor: userId, levelNo, then totalFlightTime,
     * bestTime and points as a three-element float array.
     */
    @Override
    public void writeToParcel(Parcel out, int flag){
        out.writeString(this.userId);
        out.writeInt(levelNo);
        out.writeFloatArray(new float[]{totalFlightTime, bestTime, points});
    }

    public static final Parcelable.Creator<GamingProgress> CREATOR
            = new Parcelable.Creator<GamingProgress>() {

        @Override
        public GamingProgress createFromParcel(Parcel in) {
            return new GamingProgress(in);
        }

        @Override
        public GamingProgress[] newArray(int size) {
            return new GamingProgress[size];
        }
    };

    /**
     * readFloatArray throws if the stored array is not exactly three long, so both sides must
     * change together.
     */
    GamingProgress(Parcel in){
        this.userId = in.readString();
        this.levelNo = in.readInt();
        float[] floatData = new float[3];
        in.readFloatArray(floatData);
        this.totalFlightTime = floatData[0];
        this.bestTime = floatData[1];
        this.points = floatData[2];
    }

    /**
     * Leaves userId null and the numbers at 0 until setters or copyFromCursor fill them.
     */
    public GamingProgress(){
    }
}
