package CalroVia;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The tables and views of a connection, looked up by name without regard to case.
 */
public class TableInfoList implements Iterable<TableRecord>
{
  private final ArrayList<TableRecord> tables = new ArrayList<TableRecord>();

  public void add(TableRecord table)
  {
    tables.add(table);
  }

  public ArrayList<TableRecord> getAll()
  {
    return tables;
  }

  /**
   * @return the table or view of that name, or null
   */
  public TableRecord get(String name)
  {
    for (TableRecord table : tables)
    {
      if (StringUtils.equalsIgnoreCase(table.getName(), StringUtils.trim(name)))
      {
        return table;
      }
    }
    return null;
  }

  /**
   * @return TABLE or VIEW, or null when there is no such table
   */
  public String getType(String name)
  {
    TableRecord table = get(name);
    return table == null ? null : table.getType();
  }

  /**
   * @return the attribute of the named table, or null when there is no such table
   */
  public String getAttribute(String name, String attribute)
  {
    TableRecord table = get(name);
    return table == null ? null : table.getAttribute(attribute);
  }

  @Override
  public Iterator<TableRecord> iterator()
  {
    return tables.iterator();
  }
}
