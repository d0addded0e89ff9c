package CalroVia;

/**
 * The debug link of the request-handler chain (MetaDataUtils.debugEnabled): logs the table and
 * the SQL of each request before passing it on.
 */
public class TableListProvider extends RequestHandler
{
  public TableListProvider(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  public RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception
  {
    QueryObject query = request.getErrorListener().getFirst();
    connection.log(3, LogCategory.REQUEST, "Table " + query.getStatement().getSource() + ": " + query.getText());
    return getNext().execute(request, params, maxRows);
  }
}
