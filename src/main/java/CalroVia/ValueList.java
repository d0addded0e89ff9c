package CalroVia;

/**
 * The list of values on the right of IN / NOT IN.
 */
public class ValueList extends QueryResultSet
{
  private final QueryResultSet[] values;

  public ValueList(QueryResultSet[] values)
  {
    this.values = values;
  }

  public QueryResultSet[] getValues()
  {
    return values;
  }
}
