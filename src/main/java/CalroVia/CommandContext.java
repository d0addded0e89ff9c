package CalroVia;

/**
 * Writes the parts of a statement as SQL text in a dialect: an expression goes through the
 * dialect's visitExpression (so a dialect writes its own functions), names through its quotes.
 */
public class CommandContext
{
  private final SqlVisitor dialect;
  private SqlDialect options;
  private final StringBuilder sql = new StringBuilder();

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

  /**
   * Writes a whole statement, after those written before ("; " between): SELECT * FROM a table
   * (SelectCommand), CREATE TABLE (CreateTableStatement: the dialect's column definitions and key
   * constraint), ALTER TABLE (AlterStatement: RENAME TO the qualified new name, the other actions
   * as the dialect writes them).
   */
  public void add(SqlStatement statement) throws Exception
  {
    if (sql.length() > 0)
    {
      sql.append("; ");
    }
    if (statement instanceof SelectCommand)
    {
      sql.append("SELECT * FROM ").append(quoteName(statement.getTableRef()));
    }
    else if (statement instanceof CreateTableStatement)
    {
      ColumnList<ColumnDefinition> columns = ((CreateTableStatement) statement).getDefinitions();
      sql.append("CREATE TABLE ").append(quoteName(statement.getTableRef())).append(" (");
      for (int i = 0; i < columns.size(); i++)
      {
        sql.append(i > 0 ? ", " : "").append(dialect.formatColumnDefinition(columns.get(i)));
      }
      String key = dialect.visitTableList(columns);
      sql.append(key == null ? "" : ", " + key).append(")");
    }
    else if (statement instanceof AlterStatement)
    {
      ColumnAlterAction action = ((AlterStatement) statement).getOperation();
      sql.append("ALTER TABLE ").append(quoteName(((AlterStatement) statement).getTable()));
      sql.append(action.getActionType() == QueryType.RENAME_TABLE
          ? " RENAME TO " + quoteName(((RenameTableAction) action).getNewTable()) : dialect.visitOrderItem(action));
    }
    else
    {
      throw new ServiceException("CommandContext", "The statement " + statement.getClass().getSimpleName() + " cannot be written as SQL.");
    }
  }

  /**
   * @return the SQL of the statements added
   */
  public String getSql()
  {
    return sql.toString();
  }

  private String quoteName(TableRef table)
  {
    return table.getQualifiedName(part -> options.quoteIdentifier(IdentifierQuoter.normalize(part, options)));
  }
}
