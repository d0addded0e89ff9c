package CalroVia;

/**
 * The SQL dialect of a database, for no database in particular: how its statements and column
 * definitions are parsed and how names, column definitions and expressions are written. A
 * dialect (PostgreSqlDialect) overrides what its database does otherwise.
 */
public class SqlVisitor
{
  /**
   * @return how names are quoted
   */
  public SqlDialect getDefaultSchema()
  {
    return SqlDialect.DEFAULT;
  }

  /**
   * Parses a statement of the dialect's own.
   *
   * @return the statement, or null where the text does not start one (the common parser reads it)
   */
  public SqlStatement visitContext(TokenStream p) throws Exception
  {
    return null;
  }

  /**
   * @return the name readied for the quotes given (each closing quote doubled); the name as it is
   *         where no quotes are given
   */
  public String visitQualifiedName(String name, String qtStart, String qtEnd) throws Exception
  {
    if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(qtEnd))
    {
      return name;
    }
    return name.replace(qtEnd.substring(0, 1), qtEnd.substring(0, 1) + qtEnd.substring(0, 1));
  }

  /**
   * @return the column name a token gives
   */
  public String visitColumn(Token colToken) throws Exception
  {
    return colToken.text;
  }

  /**
   * Parses a column definition: name, data type, PRIMARY KEY, NOT NULL.
   */
  public ColumnDefinition visitGroupBy(TokenStream p) throws Exception
  {
    return SqlColumnParser.parseColumnDef(p, null, this);
  }

  /**
   * @return a column definition as SQL: quoted name, type, PRIMARY KEY, DEFAULT
   */
  public String formatColumnDefinition(ColumnDefinition colDef) throws Exception
  {
    return SqlColumnParser.buildColumnDef(colDef, getDefaultSchema()).trim();
  }

  /**
   * @return the table's key constraint, or null where the column definitions carry their keys
   */
  public String visitTableList(ColumnList<ColumnDefinition> cols) throws Exception
  {
    return null;
  }

  /**
   * @return an expression as SQL
   */
  public String visitExpression(QueryResultSet expr) throws Exception
  {
    CommandContext cc = CommandContext.create(this);
    cc.setOptions(getDefaultSchema());
    return cc.write(expr);
  }

  /**
   * Parses an action of ALTER TABLE.
   *
   * @return the action, or null where the dialect reads none there
   */
  public AlterAction visitOrderBy(TokenStream p) throws Exception
  {
    return null;
  }

  /**
   * Writes an action of ALTER TABLE: here ADD [CONSTRAINT name] and the constraint; a dialect
   * writes the column actions of its database.
   */
  public String visitOrderItem(AlterAction action) throws Exception
  {
    if (!(action instanceof AddConstraintAction))
    {
      throw new ServiceException("SqlVisitor", "The ALTER TABLE action " + action.getClass().getSimpleName() + " is not supported by the dialect.");
    }
    AddConstraintAction add = (AddConstraintAction) action;
    ConstraintDefinition constraint = add.getConstraint();
    StringBuilder ret = new StringBuilder(" ADD");
    if (add.getName() != null)
    {
      ret.append(" CONSTRAINT ").append(quote(add.getName().getTable()));
    }
    ret.append(" ").append(constraint.type).append(" (");
    if (constraint.check != null)
    {
      return ret.append(constraint.check).append(")").toString();
    }
    for (int i = 0; i < constraint.columns.size(); i++)
    {
      ret.append(i > 0 ? ", " : "").append(quote(constraint.columns.get(i)));
    }
    return ret.append(")").toString();
  }

  private String quote(String name)
  {
    SqlDialect options = getDefaultSchema();
    return options.quoteIdentifier(IdentifierQuoter.normalize(name, options));
  }
}
