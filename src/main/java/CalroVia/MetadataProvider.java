package CalroVia;

/**
 * Reads the tables and columns of a data access's database (its getTables and getColumns, over
 * DatabaseMetaData). A database without catalogs (or schemas) for the provider gets null for
 * them in the calls.
 */
public class MetadataProvider implements MetadataReader
{
  private final BaseDataAccess dataAccess;
  private final boolean useCatalogs;
  private final boolean useSchemas;

  public MetadataProvider(BaseDataAccess dataAccess, boolean useCatalogs, boolean useSchemas)
  {
    this.dataAccess = dataAccess;
    this.useCatalogs = useCatalogs;
    this.useSchemas = useSchemas;
  }

  @Override
  public TableRecord[] getTables(String catalog, String schema, String table) throws Exception
  {
    return dataAccess.getTables(useCatalogs ? catalog : null, useSchemas ? schema : null, table, null);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
  {
    return dataAccess.getColumns(useCatalogs ? catalog : null, useSchemas ? schema : null, table, null);
  }
}
