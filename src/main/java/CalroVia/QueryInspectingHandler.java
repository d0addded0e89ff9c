package CalroVia;

/**
 * A link of the request-handler chain that looks at the first query of each request and then
 * passes the request on, as it is, to the next handler.
 */
public abstract class QueryInspectingHandler extends RequestHandler
{
  protected QueryInspectingHandler(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  public RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception
  {
    inspect(request.getErrorListener().getFirst());
    return getNext().execute(request, params, maxRows);
  }

  /**
   * Looks at the query before the request goes on; an exception stops the request.
   */
  protected abstract void inspect(QueryObject query) throws ServiceException;
}
