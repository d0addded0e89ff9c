package CalroVia;

/**
 * The window of rows a cache node holds at a time: its size. (ColumnDefinition2 is a column's
 * metadata.)
 */
class RowWindow
{
  private final int count;

  RowWindow(int count)
  {
    this.count = count;
  }

  public int getCount()
  {
    return count;
  }

  /** A window of the new size in place of the old one. */
  public static RowWindow resize(int count, RowWindow window)
  {
    return new RowWindow(count);
  }
}
