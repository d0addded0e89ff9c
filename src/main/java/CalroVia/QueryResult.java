package CalroVia;

/**
 * The outcome of a statement run by a QueryExecutor: DROP TABLE and DELETE leave no rows to read.
 */
public class QueryResult
{
  public void close()
  {
  }
}
