package CalroVia;

/**
 * Gets the tables and columns a schema lists, one at a time (DelegatingCallback).
 */
public interface MetadataListener
{
  public void onTable( String catalog, String schema, String tableName, int tableType, String remarks, String typeName );

  public void onColumn( String tableName, String columnName, String dbDataType, String sqlType, int nullable, String typeName,
                        String columnLength, long columnSize, String isNullable, boolean isIndex );
}
