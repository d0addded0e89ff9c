package CalroVia;

/**
 * The positions of a key index that a key selects for a column: from the key's own position on
 * (its lower bound). A subclass moves the bound (ShiftedRange).
 */
public class KeyRange
{
  protected final KeyIndex index;
  protected final ColumnInfo axis;
  protected final ExecutionContext runtime;

  public KeyRange(KeyIndex index, ColumnInfo axis, ExecutionContext runtime)
  {
    this.index = index;
    this.axis = axis;
    this.runtime = runtime;
  }

  /**
   * @return the first position of the index the key selects
   */
  protected long getLowerBound(IndexKey key)
  {
    return key.getPosition();
  }
}
