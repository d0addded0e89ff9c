package CalroVia;

/**
 * COPY table [(columns)] FROM 'file' [WITH] options: loads a CSV file into a table. The options
 * after the file name are kept as their text.
 */
public class CopyStatement extends SqlStatement
{
  private final TableRef table;
  private final String fileName;
  private final String options;
  private final SqlVisitor dialect;

  public CopyStatement(TableRef table, ColumnList columns, String fileName, String options, SqlVisitor dialect)
  {
    super(table.getTable());
    this.table = table;
    getColumns().addAll(columns);
    this.fileName = fileName;
    this.options = options;
    this.dialect = dialect;
  }

  @Override
  public TableRef getTableRef()
  {
    return table;
  }

  public String getFileName()
  {
    return fileName;
  }

  public String getOptions()
  {
    return options;
  }

  public SqlVisitor getDialect()
  {
    return dialect;
  }
}
