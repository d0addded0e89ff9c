package CalroVia;

/**
 * The debug link of the request-handler chain (MetaDataUtils.debugEnabled): logs the table and
 * the SQL of each request before passing it on.
 */
public class TableListProvider extends QueryInspectingHandler
{
  public TableListProvider(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  protected void inspect(QueryObject query) throws ServiceException
  {
    connection.log(3, LogCategory.REQUEST, "Table " + query.getStatement().getSource() + ": " + query.getText());
  }
}
