package CalroVia;

/**
 * A statement that gives a table custom columns of its own definition (besides the columns the
 * table has).
 */
public class CustomColumnSource extends SqlStatement
{
  private final TableRef table;
  private final ColumnList<ColumnDefinition> definitions;

  public CustomColumnSource(TableRef table, ColumnList<ColumnDefinition> definitions)
  {
    super(table.getTable());
    this.table = table;
    this.definitions = definitions;
  }

  @Override
  public TableRef getTableRef()
  {
    return table;
  }

  public ColumnList<ColumnDefinition> getDefinitions()
  {
    return definitions;
  }
}
