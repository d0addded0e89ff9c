package CalroVia;

/**
 * A function call, such as COUNT(*), SUM(x) or MAX(x), in a column list or an expression.
 */
public class FunctionCall extends ColumnReference
{
  private final ColumnList<QueryResultSet> arguments;

  public FunctionCall(String name, ColumnList<QueryResultSet> arguments)
  {
    super(name, null);
    this.arguments = arguments;
  }

  public ColumnList<QueryResultSet> getArguments()
  {
    return arguments;
  }

  /**
   * @return true for the aggregates COUNT, SUM, AVG, MIN and MAX (ServiceNow's stats); other functions are computed per row
   */
  public boolean isAggregate()
  {
    return StringUtils.contains(new String[] { "COUNT", "SUM", "AVG", "MIN", "MAX" }, getName(), true);
  }

  @Override
  public Object clone()
  {
    ColumnList<QueryResultSet> args = new ColumnList<QueryResultSet>();
    for (QueryResultSet arg : arguments)
    {
      args.add((QueryResultSet) arg.clone());
    }
    FunctionCall copy = new FunctionCall(getName(), args);
    copy.setAlias(getAlias());
    return copy;
  }
}
