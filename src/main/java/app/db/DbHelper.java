/*
 * Fixes the CursorFactory to null, so queries use the default cursors, and subclasses pass only
 * the context, name and version.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens an SQLite database; subclasses create and upgrade its tables, as for any
 * SQLiteOpenHelper.
 */
public abstract class DbHelper extends SQLiteOpenHelper {

    /**
     * A null name makes an in-memory database.
     */
    protected DbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
