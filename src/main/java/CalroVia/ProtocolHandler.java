package CalroVia;

/**
 * Refuses the statements the connection does not allow (a write on a Readonly connection)
 * before they go on to the transport.
 */
public class ProtocolHandler extends QueryInspectingHandler
{
  public ProtocolHandler(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  protected void inspect(QueryObject query) throws ServiceException
  {
    connection.checkConstraint(query.getType().name().toLowerCase(), query.getText());
  }
}
