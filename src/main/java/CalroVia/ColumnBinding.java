package CalroVia;

/**
 * The column metadata a column reference of a statement is bound to.
 */
public class ColumnBinding
{
  private ColumnInfo columnInfo;

  public ColumnBinding(ColumnDefinition2 columnInfo)
  {
    this.columnInfo = columnInfo;
  }

  public ColumnInfo getColumnInfo()
  {
    return columnInfo;
  }

  public void setColumnInfo(ColumnDefinition2 columnInfo)
  {
    this.columnInfo = columnInfo;
  }
}
