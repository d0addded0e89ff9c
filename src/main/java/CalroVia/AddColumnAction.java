package CalroVia;

/**
 * ADD [COLUMN] definition.
 */
public class AddColumnAction extends ColumnAlterAction
{
  private final boolean ifNotExists;

  public AddColumnAction(ColumnList columns, boolean ifExists, boolean ifNotExists)
  {
    super(QueryType.ADD_COLUMN, columns, ifExists);
    this.ifNotExists = ifNotExists;
  }

  public boolean isIfNotExists()
  {
    return ifNotExists;
  }
}
