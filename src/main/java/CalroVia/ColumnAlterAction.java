package CalroVia;

/**
 * An ALTER TABLE action on columns or on the table's name: its kind, the column definitions it
 * takes and whether it applies only IF EXISTS.
 */
public class ColumnAlterAction extends AlterAction
{
  private final QueryType actionType;
  private final ColumnList columns;
  private final boolean ifExists;

  public ColumnAlterAction(QueryType actionType, ColumnList columns, boolean ifExists)
  {
    this.actionType = actionType;
    this.columns = columns;
    this.ifExists = ifExists;
  }

  public QueryType getActionType()
  {
    return actionType;
  }

  public ColumnList getColumns()
  {
    return columns;
  }

  public boolean isIfExists()
  {
    return ifExists;
  }
}
