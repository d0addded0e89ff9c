package CalroVia;

/**
 * The rows a statement returns, read with a cursor. Column indexes start at 0.
 */
public interface RowSet
{
  /** Moves the cursor to the previous row. */
  public boolean previous() throws Exception;

  /** Moves the cursor to the next row. */
  public boolean next() throws Exception;

  /** Moves the cursor to the given row (1 is the first row). */
  public boolean absolute( int row ) throws Exception;

  public void close() throws Exception;

  public ColumnInfo[] getColumns() throws Exception;

  /** Returns the value of the given column in the current row. */
  public Object getObject( int columnIndex ) throws Exception;

  /** Returns the value of the given column as the given java.sql.Types type. */
  public Object getValue( int columnIndex, int valueType ) throws Exception;

  public int getColumnCount();

  /** Returns the number of rows the statement changed, or -1. */
  public int getUpdateCount() throws Exception;

  public void setListener( RowSetListener listener );
}
