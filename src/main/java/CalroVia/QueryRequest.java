package CalroVia;

/**
 * A request that goes down a connection's request-handler chain: the statements to run and
 * the connection they run on.
 */
public class QueryRequest
{
  private final Connection2 connection;
  private final ErrorListener errorListener;

  public QueryRequest(Connection2 connection, ErrorListener errorListener)
  {
    this.connection = connection;
    this.errorListener = errorListener;
  }

  public Connection2 getConnection()
  {
    return connection;
  }

  public ErrorListener getErrorListener()
  {
    return errorListener;
  }

  /**
   * Releases the request; a request holds nothing once its rows are read.
   */
  public void close()
  {
  }
}
