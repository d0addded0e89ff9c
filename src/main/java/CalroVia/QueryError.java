package CalroVia;

/**
 * A part of a statement that the query builder could not push down to the server.
 */
public class QueryError
{
  private final QueryResultSet node;
  private final QueryErrorKind kind;

  public QueryError(QueryResultSet node, QueryErrorKind kind)
  {
    this.node = node;
    this.kind = kind;
  }

  public QueryResultSet getNode()
  {
    return node;
  }

  public QueryErrorKind getKind()
  {
    return kind;
  }

  @Override
  public String toString()
  {
    return kind + ": " + node;
  }
}
