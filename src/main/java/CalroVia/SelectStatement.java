package CalroVia;

/**
 * A SELECT: besides the table, columns and WHERE clause, its GROUP BY, ORDER BY and LIMIT.
 */
public class SelectStatement extends SqlStatement
{
  private final ColumnList<QueryResultSet> groupBy = new ColumnList<QueryResultSet>();
  private ColumnList<SortItem> sortItems = new ColumnList<SortItem>();
  private QueryResultSet resultSet;
  private boolean distinct;

  public SelectStatement(String source)
  {
    super(source);
  }

  public ColumnList<QueryResultSet> getGroupBy()
  {
    return groupBy;
  }

  public ColumnList<SortItem> getSortItems()
  {
    return sortItems;
  }

  public void setSortItems(ColumnList<SortItem> items)
  {
    this.sortItems = items;
  }

  /**
   * @return the LIMIT of the statement (its counts: the row count, then the offset), or null
   */
  public QueryResultSet getResultSet()
  {
    return resultSet;
  }

  public void setResultSet(QueryResultSet resultSet)
  {
    this.resultSet = resultSet;
  }

  /**
   * @return whether the statement is SELECT DISTINCT: one row of each set of rows with equal selected values
   */
  public boolean isDistinct()
  {
    return distinct;
  }

  public void setDistinct(boolean distinct)
  {
    this.distinct = distinct;
  }

  /**
   * @return a copy whose lists can change apart from this statement's (their items are shared)
   */
  @Override
  public Object clone()
  {
    SelectStatement copy = new SelectStatement(getSource());
    copy.copyFrom(this);
    copy.groupBy.addAll(groupBy);
    copy.sortItems.addAll(sortItems);
    copy.resultSet = resultSet;
    copy.distinct = distinct;
    return copy;
  }
}
