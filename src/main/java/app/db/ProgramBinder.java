package app.db;

import android.database.sqlite.SQLiteProgram;

/**
 * Binds values to the placeholders of a compiled SQLite program.
 */
class ProgramBinder implements StatementBinder {
    private final SQLiteProgram program;

    ProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindLong(int position, long value) {
        program.bindLong(position, value);
    }

    @Override
    public void bindDouble(int position, double value) {
        program.bindDouble(position, value);
    }

    @Override
    public void bindString(int position, String value) {
        program.bindString(position, value);
    }

    @Override
    public void bindBlob(int position, byte[] value) {
        program.bindBlob(position, value);
    }

    @Override
    public void bindNull(int position) {
        program.bindNull(position);
    }

    @Override
    public void close() {
        program.close();
    }
}
