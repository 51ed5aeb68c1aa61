/*
 * Binding comes from StatementBinder; after binding, the caller picks the run method that matches
 * the kind of statement.
 */
package app.db;

/**
 * A compiled SQL statement: its values are bound by position, then it is run.
 */
public interface SqlStatement extends StatementBinder {

    /**
     * For statements whose result isn't needed, such as CREATE; it returns nothing.
     */
    void execute();

    /**
     * Runs an INSERT; the row id of the new row, or -1 if none was inserted.
     */
    long executeInsert();

    /**
     * Runs an UPDATE or DELETE; the number of rows it changed.
     */
    int executeUpdateDelete();

    /**
     * Runs a query whose result is one number (first column of the first row).
     */
    long simpleQueryForLong();
}
