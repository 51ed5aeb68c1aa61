package app.db;

/**
 * The SqlQuery interface defines the contract for building SQL queries that can be executed against a database. It
 * provides methods for binding the query to a StatementBinder and retrieving the SQL string.
 * <p>
 * Implementations of this interface are responsible for binding the query parameters and structure to the provided StatementBinder
 * and exposing the raw SQL string that represents the query.
 */
public interface SqlQuery {

  /**
   * Binds the SQL query parameters and structure to the provided StatementBinder. Implementations should call the
   * appropriate methods on the StatementBinder to bind any query parameters (add where-args etc.) and set up the query structure.
   *
   * @param statement The StatementBinder to bind the query to.
   */
  void bindTo(StatementBinder statement);

  /**
   * Retrieves the SQL string representation of the query.
   *
   * @return The SQL string that represents the current query. This may be a simple SQL SELECT statement or can include
   *     placeholders for parameters.
   */
  String getSql();
}
