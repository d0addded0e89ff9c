package CalroVia;

/**
 * One item of ORDER BY: the expression sorted by and the direction.
 */
public class SortItem
{
  private final QueryResultSet expression;
  private final SortOrder direction;

  public SortItem(QueryResultSet expression, SortOrder direction)
  {
    this.expression = expression;
    this.direction = direction;
  }

  public QueryResultSet getExpression()
  {
    return expression;
  }

  public SortOrder getDirection()
  {
    return direction;
  }
}
