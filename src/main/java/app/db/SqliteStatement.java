package app.db;

import android.database.sqlite.SQLiteStatement;

/**
 * A SqlStatement run by android.database.sqlite.
 */
final class SqliteStatement extends ProgramBinder implements SqlStatement {
    private final SQLiteStatement statement;

    SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public void execute() {
        statement.execute();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }
}
