package CalroVia;

/**
 * The columns a result has (sourceColumns) and those its query expects of it (outputColumns,
 * matched to the source columns by name), as a ColumnResolver sets them (MappedResultSet).
 */
public class ResultColumns
{
  public final QueryObject query;
  public final ColumnInfo[] sourceColumns;
  public ColumnInfo[] outputColumns;

  public ResultColumns( QueryObject query, ColumnInfo[] sourceColumns )
  {
    this.query = query;
    this.sourceColumns = sourceColumns;
  }
}
