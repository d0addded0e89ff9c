package CalroVia;

/**
 * CREATE TABLE table (column definitions).
 */
public class CreateTableStatement extends SqlStatement
{
  private TableRef table;
  private ColumnList<ColumnDefinition> columns = new ColumnList<ColumnDefinition>();

  public CreateTableStatement(String source)
  {
    super(source);
  }

  public void setDescriptor(TableRef table)
  {
    this.table = table;
  }

  @Override
  public TableRef getTableRef()
  {
    return table;
  }

  public ColumnList<ColumnDefinition> getDefinitions()
  {
    return columns;
  }

  public void setColumns(ColumnList<ColumnDefinition> columns)
  {
    this.columns = columns;
  }
}
