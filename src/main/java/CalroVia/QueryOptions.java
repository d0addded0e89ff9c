package CalroVia;

/**
 * A statement prepared on a QueryExecutor (a session on the connection's metadata cache): the
 * query it runs.
 */
public class QueryOptions
{
  private final QueryObject query;

  public QueryOptions(QueryObject query)
  {
    this.query = query;
  }

  public QueryObject getQuery()
  {
    return query;
  }

  /**
   * Releases the statement; a statement of the in-memory cache holds nothing to release.
   */
  public void close()
  {
  }
}
