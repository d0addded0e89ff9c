package CalroVia;

/**
 * The columns of a result and the names they have in the rows that hold them
 * (MetaDataUtils.readRowMaps).
 */
public class ResultLayout
{
  public final ColumnInfo[] columns;
  public final String[] columnNames;

  public ResultLayout(ColumnInfo[] columns, String[] columnNames)
  {
    this.columns = columns;
    this.columnNames = columnNames;
  }
}
