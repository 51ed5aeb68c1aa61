package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens an SQLite database (subclasses create and upgrade its tables, as for any
 * SQLiteOpenHelper) and hands it out as a DatabaseConnection.
 */
public abstract class DbHelper extends SQLiteOpenHelper {
    private SqliteConnection connection;

    /**
     * A null name makes an in-memory database.
     */
    protected DbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The writable database, opened (and created or upgraded) on the first call.
     */
    public synchronized DatabaseConnection getWritableConnection() {
        if (connection == null || !connection.isOpen()) {
            connection = new SqliteConnection(getWritableDatabase());
        }
        return connection;
    }
}
