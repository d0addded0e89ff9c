package CalroVia;

/**
 * A link of a connection's request-handler chain (MetaDataUtils.createChain): each handler does
 * its part of a request and passes it on to the next; the TransportHandler at the bottom runs it.
 */
public abstract class RequestHandler
{
  protected final Connection2 connection;
  private final RequestHandler next;

  protected RequestHandler(Connection2 connection, RequestHandler next)
  {
    this.connection = connection;
    this.next = next;
  }

  /** The handler this one passes the requests on to (null at the bottom of the chain). */
  public RequestHandler getNext()
  {
    return next;
  }

  /** The request of the statements on this handler's connection. */
  public QueryRequest prepareQuery(ErrorListener statements)
  {
    return new QueryRequest(connection, statements);
  }

  /**
   * @param maxRows the most rows to return (0: all)
   */
  public abstract RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception;
}
