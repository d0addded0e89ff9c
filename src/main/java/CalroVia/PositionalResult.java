package CalroVia;

/**
 * A row set that tells where its cursor is, whether a value read is NULL, and how many rows it
 * fetches at a time.
 */
public interface PositionalResult
{
  /** Whether the given column of the current row is NULL. */
  public boolean isNullAt( int columnIndex ) throws Exception;

  public int getFetchSize() throws Exception;

  public void setFetchSize( int rows ) throws Exception;

  /** The most rows it fetches, or 0 for no limit. */
  public int getFetchLimit() throws Exception;

  /** Whether the cursor is after the last row. */
  public boolean isEof() throws Exception;

  /** Whether the cursor is before the first row. */
  public boolean isBeforeFirst() throws Exception;

  /** Whether the value read last was NULL. */
  public boolean wasNull();
}
