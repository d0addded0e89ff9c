package CalroVia;

/**
 * SELECT * FROM a table given by its catalog, schema and name.
 */
public class SelectCommand extends SqlStatement
{
  private TableRef table;

  public SelectCommand(String source)
  {
    super(source);
  }

  public void setTable(TableRef table)
  {
    this.table = table;
  }

  @Override
  public TableRef getTableRef()
  {
    return table;
  }
}
