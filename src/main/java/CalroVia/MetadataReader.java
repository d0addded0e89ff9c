package CalroVia;

/**
 * The tables of a schema and their columns, those of the given catalog, schema and table
 * where these are not null.
 */
interface MetadataReader
{
  TableRecord[] getTables(String catalog, String schema, String table) throws Exception;

  ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

  /** The procedures, as java.sql.DatabaseMetaData.getProcedures lists them; a reader of tables only has none to list. */
  default RoutineInfo[] getProcedures(String catalog, String schema) throws Exception
  {
    throw new java.sql.SQLFeatureNotSupportedException("This metadata lists no procedures.");
  }

  /** The parameters of a procedure, as java.sql.DatabaseMetaData.getProcedureColumns lists them. */
  default ParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    throw new java.sql.SQLFeatureNotSupportedException("This metadata lists no procedures.");
  }
}
