/*
 * Forward-only row set over in-memory lists. Rows and names are parallel by position, and next
 * walks them once. Column 0 returns the Row itself, and any other index returns that row's name as
 * a VARCHAR string value.
 */
package CalroVia;

import java.sql.Types;
import java.util.List;

class SimpleRowSet implements RowSet {
  private int index = -1;
  private List<String> names;
  private List<Row> rows;
  private ColumnInfo[] columns;

  public SimpleRowSet(List<String> names, List<Row> rows, ColumnInfo[] columns) {
    this.names = names;
    this.rows = rows;
    this.columns = columns;
  }

  @Override
  public boolean previous() throws Exception {
    return false;
  }

  @Override
  public boolean next() throws Exception {
    // With two rows, next returns true, true, then false, leaving index at 1.
    if (index + 1 >= rows.size()) {
      return false;
    }
    index++;
    return true;
  }

  @Override
  public boolean absolute(int row) throws Exception {
    // Only -1, the position before the first row, is supported; it rewinds so next starts again.
    if (row == -1) {
      index = -1;
      return true;
    }
    return false;
  }

  @Override
  public void close() throws Exception {
    names = null;
    rows = null;
  }

  @Override
  public ColumnInfo[] getColumns() throws Exception {
    return columns;
  }

  @Override
  public Object getObject(int columnIndex) throws Exception {
    // Before the first call to next, or when there are no rows, index is outside the list and null
    // is returned.
    if ((index < 0) || (index >= rows.size())) {
      return null;
    }
    Object obj = (columnIndex == 0) ? rows.get(index) : new StringValue(names.get(index), Types.VARCHAR, false);
    return obj;
  }

  @Override
  public Object getValue(int columnIndex, int valueType) throws Exception {
    return getObject(columnIndex);
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public int getUpdateCount() throws Exception {
    return 0;
  }

  @Override
  public void setListener(RowSetListener listener) {
  }
}
