package CalroVia;

/**
 * What a data access may do to a target table when rows are written to it (flags: 1 alter the
 * table, 4 drop columns, 8 rename columns, 16 change a column's size, 32 change a column's type)
 * and whether the rows are kept aside first (rowsBackupManager, 0: no).
 */
public class TableOptions
{
  public static final int ALTER = 1;
  public static final int DROP_COLUMN = 4;
  public static final int RENAME_COLUMN = 8;
  public static final int ALTER_SIZE = 16;
  public static final int ALTER_TYPE = 32;

  public int flags;
  public int rowsBackupManager;

  public TableOptions(int flags)
  {
    this.flags = flags;
  }

  public boolean hasFlag(int flag)
  {
    return (flags & flag) != 0;
  }

  public TableOptions copy()
  {
    TableOptions copy = new TableOptions(flags);
    copy.rowsBackupManager = rowsBackupManager;
    return copy;
  }
}
