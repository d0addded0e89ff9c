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
