package CalroVia;

/**
 * Refuses the statements the connection does not allow (a write on a Readonly connection)
 * before they go on to the transport.
 */
public class ProtocolHandler extends RequestHandler
{
  public ProtocolHandler(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  public RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception
  {
    QueryObject query = request.getErrorListener().getFirst();
    connection.checkConstraint(query.getType().name().toLowerCase(), query.getText());
    return getNext().execute(request, params, maxRows);
  }
}
