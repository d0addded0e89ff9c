package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The column metadata of one table, as the schema of the table gives it.
 */
public class QueryStats
{
  private final String tableName;
  private final ArrayList<ColumnInfo> columns;

  public QueryStats(String tableName, List<ColumnInfo> columns)
  {
    this.tableName = tableName;
    this.columns = new ArrayList<ColumnInfo>(columns);
  }

  public String getTableName()
  {
    return tableName;
  }

  public ArrayList<ColumnInfo> getColumns()
  {
    return columns;
  }

  /**
   * @return true if the table has a column of this name (case does not matter)
   */
  public boolean hasColumn(String name)
  {
    return find(name) != null;
  }

  /**
   * @return the column of this name (case does not matter)
   * @throws ServiceException if the table has no such column
   */
  public ColumnInfo getColumnInfo(String name) throws ServiceException
  {
    ColumnInfo column = find(name);
    if (column == null)
    {
      throw new ServiceException("QueryStats", "Column '" + name + "' does not exist in table '" + tableName + "'.");
    }
    return column;
  }

  /**
   * @return the attribute of the named column
   * @throws ServiceException if the table has no such column
   */
  public String getAttribute(String columnName, String attributeName) throws ServiceException
  {
    return getColumnInfo(columnName).getAttribute(attributeName);
  }

  private ColumnInfo find(String name)
  {
    for (ColumnInfo column : columns)
    {
      if (StringUtils.equalsIgnoreCase(column.getName(), StringUtils.trim(name)))
      {
        return column;
      }
    }
    return null;
  }
}
