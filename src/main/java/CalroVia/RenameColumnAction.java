package CalroVia;

/**
 * RENAME [COLUMN] old name TO new name.
 */
public class RenameColumnAction extends ColumnAlterAction
{
  private final FieldRef oldColumn;
  private final FieldRef newColumn;

  public RenameColumnAction(FieldRef oldColumn, FieldRef newColumn)
  {
    super(QueryType.RENAME_COLUMN, new ColumnList(), false);
    this.oldColumn = oldColumn;
    this.newColumn = newColumn;
  }

  public FieldRef getOldColumn()
  {
    return oldColumn;
  }

  public FieldRef getNewColumn()
  {
    return newColumn;
  }
}
