package CalroVia;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of a java.sql.ResultSet (all of them, at once) and gives their values by
 * column position; a column is found by its label, without regard to case.
 */
public class ResultReader
{
  private final String[] names;
  private final List<Object[]> rows = new ArrayList<Object[]>();
  private int position = -1;

  public ResultReader(ResultSet resultSet) throws SQLException
  {
    try {
      ResultSetMetaData meta = resultSet.getMetaData();
      names = new String[meta.getColumnCount()];
      for (int i = 0; i < names.length; i++) {
        names[i] = meta.getColumnLabel(i + 1);
      }
      while (resultSet.next()) {
        Object[] row = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
          row[i] = resultSet.getObject(i + 1);
        }
        rows.add(row);
      }
    } finally {
      resultSet.close();
    }
  }

  public int getRowCount()
  {
    return rows.size();
  }

  /** Moves to the next row. */
  public boolean next()
  {
    position = Math.min(position + 1, rows.size());
    return position < rows.size();
  }

  /** The position of the column, or -1 when the result has no such column. */
  public int indexOf(String name)
  {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /** Whether the result has a column at the position. */
  public boolean hasValue(int index)
  {
    return index >= 0 && index < names.length;
  }

  public Object getValue(int index)
  {
    return rows.get(position)[index];
  }

  /** The value of the named column as text, or dflt when the result has no such column or the value is null. */
  public String getString(String name, String dflt)
  {
    int index = indexOf(name);
    return index < 0 ? dflt : StringUtils.toStringOrDefault(getValue(index), dflt);
  }

  public int getInt(String name, int dflt)
  {
    return StringUtils.toInt(getString(name, null), dflt);
  }

  public boolean getBoolean(String name, boolean dflt)
  {
    return StringUtils.toBoolean(getString(name, null), dflt);
  }

  /** Lets go of the rows (the ResultSet itself was closed once read). */
  public void close()
  {
    rows.clear();
  }
}
