package CalroVia;

/**
 * A row set that keeps the rows it read (CachedResultSet): how many it keeps, and whether it
 * can be read again from its first row.
 */
public interface CachedRows
{
  /** The number of rows kept. */
  public int rowCount() throws Exception;

  /**
   * Moves back before the first row kept.
   *
   * @return whether there are rows to read: rows kept, or rows still to come from the inner set
   */
  public boolean hasRowsOrNext( int count ) throws Exception;

  /** Whether the rows can be read in any order. */
  public boolean isScrollable() throws Exception;
}
