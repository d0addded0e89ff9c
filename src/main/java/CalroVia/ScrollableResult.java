package CalroVia;

/**
 * A row set that knows about how many rows it has and the number of the current row.
 */
public interface ScrollableResult
{
  /** The number of rows expected, or 0 when not known. */
  public int getRowCountHint();

  /** The number of the current row (1 is the first row). */
  public int getRowNumber() throws Exception;
}
