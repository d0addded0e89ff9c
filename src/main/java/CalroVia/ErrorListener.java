package CalroVia;

/**
 * A batch of statements built from a QueryObject, as a QueryRequest carries it.
 */
public class ErrorListener
{
  private final QueryObject[] queries;

  /**
   * @param mode how the statements are run (1: as they are); the statement path here has one way
   */
  public ErrorListener(QueryObject query, int mode)
  {
    this.queries = new QueryObject[] { query };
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
