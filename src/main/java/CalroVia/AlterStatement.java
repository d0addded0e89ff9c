package CalroVia;

/**
 * ALTER TABLE table action (a ColumnAlterAction: the column actions, RENAME TO).
 */
public class AlterStatement extends SqlStatement
{
  private final TableRef table;
  private ColumnAlterAction operation;

  public AlterStatement(TableRef table, ColumnAlterAction operation)
  {
    super(table.getTable());
    this.table = table;
    this.operation = operation;
  }

  public TableRef getTable()
  {
    return table;
  }

  @Override
  public TableRef getTableRef()
  {
    return table;
  }

  public ColumnAlterAction getOperation()
  {
    return operation;
  }

  public void setOperation(ColumnAlterAction operation)
  {
    this.operation = operation;
  }
}
