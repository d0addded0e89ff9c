package CalroVia;

/**
 * A system table whose rows are listed from the metadata of the schemas of its context
 * (IndexInfoTable: the indexes of the tables).
 */
abstract class MetaTableBase
{
  protected final MetaContext context;
  protected final ColumnDefinition2[] columns;
  /** The table whose rows are listed; every table of the schemas when null or empty. */
  protected String tableFilter;
  /** The name of this table, for the errors it reports. */
  protected String tableName;
  /** Gets the errors met while listing, which are skipped; none when null. */
  protected MetaErrorListener errorListener;

  protected MetaTableBase(MetaContext context, ColumnDefinition2[] columns)
  {
    this.context = context;
    this.columns = columns;
  }

  public MetaContext getContext()
  {
    return context;
  }

  /** Lists the rows of the table. */
  public abstract RowSet buildRows() throws Exception;
}
