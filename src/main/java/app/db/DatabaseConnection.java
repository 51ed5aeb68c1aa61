/*
 * Declares a closeable database connection: SQL execution, cursor queries built from a SqlQuery
 * that supplies its SQL and binds its arguments through a StatementBinder, compiled statements,
 * transaction control and connection details.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

/**
 * Database io wrapper.
 */
public interface DatabaseConnection extends Closeable {

    void execSql(String query);

    Cursor rawQuery(String query);

    Cursor query(SqlQuery sqlQuery);

    Cursor rawQueryWithSignal(SqlQuery sqlQuery, CancellationSignal cancellationSignal);

    SqlStatement compileStatement(String query);

    void beginTransaction();

    void beginTransactionNonExclusive();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    boolean isOpen();

    String getPath();

    boolean isWriteAhead();

    List getAttachedDbs();
}
