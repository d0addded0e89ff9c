package CalroVia;

/**
 * A statement with a WHERE clause.
 */
public interface FilteredStatement
{
  /**
   * @return the condition of the WHERE clause, or null when there is none
   */
  QueryResultSet getWhereClause();
}
