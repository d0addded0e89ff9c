package CalroVia;

import java.util.HashMap;

/**
 * Keeps the results of the requests the policy names, per query text, and answers a request
 * it has seen before from them instead of passing it on.
 */
public class StoringHandler extends RequestHandler
{
  private final StorePolicy policy;
  private final HashMap<String, RowList> results = new HashMap<String, RowList>();

  public StoringHandler(Connection2 connection, RequestHandler next, StorePolicy policy)
  {
    super(connection, next);
    this.policy = policy;
  }

  @Override
  public synchronized RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception
  {
    QueryObject query = request.getErrorListener().getFirst();
    if (!policy.keeps(query)) {
      return getNext().execute(request, params, maxRows);
    }
    String key = maxRows + " " + query.getText();
    RowList stored = results.get(key);
    if (stored == null) {
      stored = RowList.read(getNext().execute(request, params, maxRows));
      results.put(key, stored);
    }
    return stored.copy();
  }
}
