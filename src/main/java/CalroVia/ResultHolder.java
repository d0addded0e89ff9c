package CalroVia;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item that holds either attributes (as any MapRecord) or, once hasRows(), a table of rows:
 * the column map (column name to its position in a row) and the rows.
 */
public class ResultHolder extends MapRecord
{
  private boolean hasRows = false;
  private HashMap columnMap = new HashMap();
  private Vector rows = new Vector();

  /** Starts over with the attributes of the record (null: none) and no rows. */
  public void reset(ChoiceRecord record) throws ServiceException
  {
    copyFrom(record);
    hasRows = false;
    columnMap = new HashMap();
    rows = new Vector();
  }

  public boolean hasRows()
  {
    return hasRows;
  }

  public void setHasRows(boolean hasRows)
  {
    this.hasRows = hasRows;
  }

  public HashMap getColumnMap()
  {
    return columnMap;
  }

  public void setColumnMap(HashMap columnMap)
  {
    this.columnMap = columnMap;
  }

  public Vector getRows()
  {
    return rows;
  }

  public void setRows(Vector rows)
  {
    this.rows = rows;
  }
}
