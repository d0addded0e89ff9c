package CalroVia;

/**
 * The tables of a schema and their columns, those of the given catalog, schema and table
 * where these are not null.
 */
interface MetadataReader
{
  TableRecord[] getTables(String catalog, String schema, String table) throws Exception;

  ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
