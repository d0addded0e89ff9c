package CalroVia;

/**
 * ALTER [COLUMN] name [SET DATA] TYPE type.
 */
public class AlterColumnAction extends ColumnAlterAction
{
  public AlterColumnAction(ColumnList columns)
  {
    super(QueryType.ALTER_COLUMN, columns, false);
  }
}
