package CalroVia;

import java.util.ArrayList;

/**
 * The base of the builders that turn a parsed statement into a server request. The builder
 * visits the statement's columns, condition and sort items, and records in errors the parts
 * it cannot push down to the server.
 */
public abstract class AbstractQueryBuilder
{
  protected SqlStatement statement;
  protected QueryStats queryStats;
  protected String tableName;
  protected QueryType type;
  protected int defaultLimit;
  protected Integer offset;
  protected final ArrayList<QueryError> errors = new ArrayList<QueryError>();

  /**
   * @return the query string of the request
   */
  public abstract String buildUrl() throws ServiceException;

  /**
   * @return true if the condition can be pushed down to the server
   */
  public abstract boolean validate(QueryResultSet condition, ArrayList<ValidationMessage> messages, boolean join);

  public abstract boolean visitSortItem(SortItem sortItem);

  /**
   * Visits the statement's columns, which gives the fields the request asks for.
   */
  public void build() throws ServiceException
  {
    setColumns(statement.getColumns());
  }

  /**
   * Visits the selected columns; a column that cannot be pushed down is recorded as an error.
   */
  public void setColumns(ColumnList<ColumnReference> columns) throws ServiceException
  {
    for (ColumnReference column : columns)
    {
      if (!visit(column))
      {
        errors.add(new QueryError(column, QueryErrorKind.SelectListItem));
      }
    }
  }

  /**
   * @return true if the column can be pushed down; a plain column reference cannot
   */
  public boolean visit(ColumnReference columnRef) throws ServiceException
  {
    return false;
  }

  /**
   * Sets the kind of the statement the request is built for.
   */
  public void setType(QueryType type)
  {
    this.type = type;
  }

  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  public String getTableName()
  {
    return tableName;
  }

  /**
   * Sets the number of rows one request asks for.
   */
  public void setPageSize(int pageSize)
  {
    this.defaultLimit = pageSize;
  }

  /**
   * Sets the row the request starts at (a number; blank means none).
   */
  public void setOffset(String offset)
  {
    this.offset = StringUtils.isBlank(offset) ? null : StringUtils.toInt(offset, 0);
  }

  /**
   * @return the parts of the statement that could not be pushed down
   */
  public ArrayList<QueryError> getErrors()
  {
    return errors;
  }
}
