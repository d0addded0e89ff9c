package CalroVia;

/**
 * RENAME TO new name.
 */
public class RenameTableAction extends ColumnAlterAction
{
  private final TableRef newTable;

  public RenameTableAction(TableRef newTable)
  {
    super(QueryType.RENAME_TABLE, new ColumnList(), false);
    this.newTable = newTable;
  }

  public TableRef getNewTable()
  {
    return newTable;
  }
}
