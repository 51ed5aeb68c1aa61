/*
 * Opens the app's SQLite database at schema version 6 and hands table creation and migration to
 * DatabaseSchema. After either a fresh create or an upgrade, it seeds the default guest user rows.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 6;
    private Context context;

    public DatabaseHelper(Context context){
        super(context, "PlutoController.db", null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.createTables(db);
        DatabaseSchema.insertDefaultUser(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSchema.upgrade(context, db, oldVersion, newVersion);
        Log.d("DB_UPGRADE", "Upgrading DB from " + oldVersion + " to " + newVersion);
        // Runs after the migration, so the guest rows go into tables that already have the version
        // 6 layout.
        DatabaseSchema.insertDefaultUser(context, db);
    }

}
