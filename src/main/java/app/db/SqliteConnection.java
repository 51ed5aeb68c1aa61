package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import java.util.List;

/**
 * A DatabaseConnection to an android.database.sqlite database.
 */
final class SqliteConnection implements DatabaseConnection {
    private static final String[] NO_ARGS = new String[0];

    private final SQLiteDatabase db;

    SqliteConnection(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void execSql(String query) {
        db.execSQL(query);
    }

    @Override
    public Cursor rawQuery(String query) {
        return db.rawQuery(query, null);
    }

    @Override
    public Cursor query(SqlQuery sqlQuery) {
        return rawQueryWithSignal(sqlQuery, null);
    }

    /**
     * The query binds its own values to the compiled SQL before it runs.
     */
    @Override
    public Cursor rawQueryWithSignal(SqlQuery sqlQuery, CancellationSignal cancellationSignal) {
        return db.rawQueryWithFactory((database, driver, editTable, query) -> {
            sqlQuery.bindTo(new ProgramBinder(query));
            return new SQLiteCursor(driver, editTable, query);
        }, sqlQuery.getSql(), NO_ARGS, null, cancellationSignal);
    }

    @Override
    public SqlStatement compileStatement(String query) {
        return new SqliteStatement(db.compileStatement(query));
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public void beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive();
    }

    @Override
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        db.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return db.inTransaction();
    }

    @Override
    public boolean isOpen() {
        return db.isOpen();
    }

    @Override
    public String getPath() {
        return db.getPath();
    }

    @Override
    public boolean isWriteAhead() {
        return db.isWriteAheadLoggingEnabled();
    }

    /**
     * Pairs of (name, file path) of the main and attached databases.
     */
    @Override
    public List getAttachedDbs() {
        return db.getAttachedDbs();
    }

    @Override
    public void close() {
        db.close();
    }
}
