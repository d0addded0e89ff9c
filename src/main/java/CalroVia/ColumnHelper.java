package CalroVia;

/**
 * Rules on the columns of a target table.
 */
public class ColumnHelper
{
  /**
   * Whether an update matches the rows of the target on the column: a key column does.
   */
  public static boolean isUpdatable(ColumnInfo column, TableOptions options)
  {
    return column.isKey();
  }
}
