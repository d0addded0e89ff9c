package CalroVia;

/**
 * The MetadataReader of the connection of an operation: its table list (Connection2.getTables)
 * and the columns of a table (ConnectionHelper.getQueryStats, kept per connection).
 */
class ConnectionMetadataReader implements MetadataReader
{
  private final DataConnection context;

  public ConnectionMetadataReader(DataConnection context)
  {
    this.context = context;
  }

  @Override
  public TableRecord[] getTables(String catalog, String schema, String table) throws ServiceException
  {
    return connection().getTables(catalog, schema, table).getAll().toArray(new TableRecord[0]);
  }

  /**
   * @return the columns of the table; none for a table the connection does not list or that
   * ServiceNow does not describe (one without an internal name: a view of the catalog's own)
   */
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws ServiceException
  {
    TableRecord[] tables = getTables(catalog, schema, table);
    if (tables.length == 0 || StringUtils.isNullOrEmpty(tables[0].getAttribute(AbstractTableSource.INTERNAL_NAME)))
    {
      return new ColumnInfo[0];
    }
    return ConnectionHelper.getQueryStats(context, table).getColumns().toArray(new ColumnInfo[0]);
  }

  @Override
  public RoutineInfo[] getProcedures(String catalog, String schema) throws Exception
  {
    return new DriverMetadata(new JdbcDatabaseMetaData(new JdbcConnection(connection()))).getProcedures(catalog, schema);
  }

  @Override
  public ParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    return new DriverMetadata(new JdbcDatabaseMetaData(new JdbcConnection(connection()))).getProcedureColumns(catalog, schema, procedure);
  }

  private Connection2 connection() throws ServiceException
  {
    return (Connection2) context.getProperty("connection");
  }
}
