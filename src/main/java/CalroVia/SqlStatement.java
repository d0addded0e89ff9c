package CalroVia;

/**
 * A parsed SQL statement on one table: the table, the column list and the WHERE clause.
 */
public abstract class SqlStatement implements FilteredStatement
{
  private final String source;
  private final ColumnList<ColumnReference> columns = new ColumnList<ColumnReference>();
  private QueryResultSet whereClause;

  protected SqlStatement(String source)
  {
    this.source = source;
  }

  /**
   * @return the name of the table the statement reads or writes
   */
  public String getSource()
  {
    return source;
  }

  /**
   * @return the table the statement reads or writes; the parser keeps the last part of a
   * qualified name, so its catalog and schema are null
   */
  public TableRef getTableRef()
  {
    return new TableRef(null, null, source);
  }

  public ColumnList<ColumnReference> getColumns()
  {
    return columns;
  }

  @Override
  public QueryResultSet getWhereClause()
  {
    return whereClause;
  }

  public void setWhereClause(QueryResultSet whereClause)
  {
    this.whereClause = whereClause;
  }
}
