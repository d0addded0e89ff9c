package CalroVia;

/**
 * A batch of statements built from a QueryObject, as a QueryRequest carries it.
 */
public class ErrorListener
{
  private final QueryObject[] queries;
  private String queryId;
  private java.util.Hashtable columns;

  /**
   * @param mode how the statements are run (1: as they are); the statement path here has one way
   */
  public ErrorListener(QueryObject query, int mode)
  {
    this.queries = new QueryObject[] { query };
  }

  /**
   * @param queryId the id the caller knows the prepared statement by
   */
  public ErrorListener(QueryObject query, int mode, String queryId)
  {
    this(query, mode);
    this.queryId = queryId;
  }

  /** The input columns that come with the statement (name to value, or to a String[] of values). */
  public void setColumns(java.util.Hashtable columns)
  {
    this.columns = columns;
  }

  public int getCount()
  {
    return queries.length;
  }

  public QueryObject getFirst()
  {
    return queries[0];
  }
}
