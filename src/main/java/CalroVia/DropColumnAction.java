package CalroVia;

/**
 * DROP [COLUMN] [IF EXISTS] name.
 */
public class DropColumnAction extends ColumnAlterAction
{
  public DropColumnAction(ColumnList columns, boolean ifExists)
  {
    super(QueryType.DROP_COLUMN, columns, ifExists);
  }
}
