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

  /**
   * Shows the visitor the statement, its table, its columns, the comparisons of its WHERE clause
   * and, of a SELECT, its ORDER BY items.
   */
  public void accept(NodeVisitor visitor) throws Exception
  {
    visitor.visitNode(this);
    visitor.visitTableRef(this instanceof JoinQuery && ((JoinQuery) this).getBaseTable() != null ? ((JoinQuery) this).getBaseTable() : new FieldDefinition(source, null));
    for (ColumnReference column : columns)
    {
      visitor.visitItem(column);
    }
    if (whereClause instanceof SearchCondition)
    {
      ((SearchCondition) whereClause).accept(visitor::visitCondition);
    }
    for (SortItem item : this instanceof SelectStatement ? ((SelectStatement) this).getSortItems() : new ColumnList<SortItem>())
    {
      visitor.visitOrder(item);
    }
  }

  /**
   * Copies the columns and the WHERE clause of the other statement into this one (a clone's part).
   */
  protected void copyFrom(SqlStatement other)
  {
    columns.addAll(other.columns);
    whereClause = other.whereClause;
  }
}
