package CalroVia;

/**
 * Writes the parts of a statement as SQL text in a dialect: an expression goes through the
 * dialect's visitExpression (so a dialect writes its own functions), names through its quotes.
 */
public class CommandContext
{
  private final SqlVisitor dialect;
  private SqlDialect options;

  private CommandContext(SqlVisitor dialect)
  {
    this.dialect = dialect;
    this.options = dialect.getDefaultSchema();
  }

  /**
   * @return a context that writes the SQL of no particular database
   */
  public static CommandContext create()
  {
    return new CommandContext(new SqlVisitor());
  }

  public static CommandContext create(SqlVisitor dialect)
  {
    return new CommandContext(dialect);
  }

  /**
   * Sets how names are quoted.
   */
  public void setOptions(SqlDialect options)
  {
    this.options = options;
  }

  /**
   * @return the expression as SQL in the context's dialect
   */
  public String format(QueryResultSet expr) throws Exception
  {
    return dialect.visitExpression(expr);
  }

  /**
   * Writes an expression as any dialect does; its parts go through format.
   */
  String write(QueryResultSet expr) throws Exception
  {
    if (expr instanceof FunctionCall)
    {
      FunctionCall fn = (FunctionCall) expr;
      StringBuilder sb = new StringBuilder(fn.getName()).append("(");
      for (int i = 0; i < fn.getArguments().size(); i++)
      {
        sb.append(i > 0 ? ", " : "").append(format(fn.getArguments().get(i)));
      }
      return sb.append(")").toString();
    }
    if (expr instanceof ColumnReference)
    {
      String name = ((ColumnReference) expr).getName();
      return "*".equals(name) ? name : options.quoteIdentifier(IdentifierQuoter.normalize(name, options));
    }
    return String.valueOf(expr);
  }
}
