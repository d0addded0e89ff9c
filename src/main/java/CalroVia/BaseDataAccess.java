package CalroVia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The base of the data-access providers: how the engine reaches another database through its
 * JDBC driver. The connection string is the URL connection property of the owning Connection2
 * (e.g. jdbc:mariadb:Server=...;Port=...); the provider's hooks turn it into the driver's URL
 * (buildConnectionUrl), load the driver (loadDriver) and read the metadata (getMetadataProvider).
 * A provider may hand its java.sql work to a delegate (setDelegate).
 */
public abstract class BaseDataAccess
{
  protected final Connection2 owner;
  /** The database connection, open once prepareConnection has run. */
  protected Connection connection;
  protected ProviderConfig providerConfig;
  protected MetadataOptions metadataOptions;
  /** The query timeout, in seconds, of the statements of executeWithOptions (0: none). */
  protected int executeOptions;
  /** The calendar (time zone) of the date and time values the database gives. */
  protected java.util.Calendar calendar = java.util.Calendar.getInstance();
  private BaseDataAccess delegate;

  public BaseDataAccess(Connection2 owner)
  {
    this.owner = owner;
  }

  /** Hands the connection and the statements to another data access. */
  protected void setDelegate(BaseDataAccess delegate)
  {
    this.delegate = delegate;
  }

  /** The provider's flags: the defaults, made once, which a provider sets its own on. */
  public ProviderConfig getProviderConfig()
  {
    if (providerConfig == null)
    {
      providerConfig = new ProviderConfig();
    }
    return providerConfig;
  }

  /** The name of the provider's database or product (MariaDB, ApacheKafka, ...). */
  public String getProviderName()
  {
    return getDataAccessName();
  }

  /** The name of the data access as the engine lists it (CDATAKafkaDataAccess, ...). */
  public String getDataAccessName()
  {
    return getClass().getSimpleName();
  }

  /**
   * Sets the provider up; unless lazy, opens the connection now.
   */
  protected void initialize(boolean lazy) throws Exception
  {
    getProviderConfig();
    if (!lazy)
    {
      prepareConnection();
    }
  }

  public String getConnectionId()
  {
    return owner.getId();
  }

  /** The provider's connection string: the URL connection property. */
  protected String getConnectionString()
  {
    return owner.getString("URL");
  }

  /**
   * The connection string without the first of the prefixes it starts with (any case); without
   * prefixes, without its jdbc:name: scheme.
   */
  protected String splitConnectionString(String connectionString, String[] prefixes)
  {
    if (prefixes == null)
    {
      int colon = connectionString.startsWith("jdbc:") ? connectionString.indexOf(':', 5) : -1;
      return colon < 0 ? connectionString : connectionString.substring(colon + 1);
    }
    for (String prefix : prefixes)
    {
      if (connectionString.regionMatches(true, 0, prefix, 0, prefix.length()))
      {
        return connectionString.substring(prefix.length());
      }
    }
    return connectionString;
  }

  /**
   * The Name=Value pairs of the connection string (the maker's form, jdbc:name:Name=Value;...);
   * none for a URL of the driver's own form (jdbc:name://host/...), which carries its settings.
   */
  protected Hashtable parseConnectionString(String connectionString) throws Exception
  {
    String pairs = splitConnectionString(connectionString, null);
    Hashtable<String, String> props = new Hashtable<String, String>();
    if (!pairs.startsWith("//") && pairs.indexOf('=') > 0)
    {
      props.putAll(ServiceNowDriver.parseConnectionString(pairs));
    }
    return props;
  }

  /** The URL the driver connects to: by default the connection string as it is. */
  protected String buildConnectionUrl(HashMap<String, String> props) throws Exception
  {
    return getConnectionString();
  }

  /** The driver for the URL: by default the one java.sql.DriverManager has for it. */
  protected DriverLoader loadDriver(String urlSchema, String connectionString, HashMap<String, String> props) throws Exception
  {
    DriverLoader loader = new DriverLoader();
    loader.setDriverClassName(java.sql.DriverManager.getDriver(urlSchema).getClass().getName());
    return loader;
  }

  /** Reads tables and columns through the connection's DatabaseMetaData. */
  protected MetadataProvider getMetadataProvider()
  {
    return new MetadataProvider(this, true, true);
  }

  /**
   * Opens the connection, once: through the delegate where there is one, else with the
   * provider's URL and driver.
   */
  public void prepareConnection() throws Exception
  {
    if (connection != null)
    {
      return;
    }
    if (delegate != null)
    {
      delegate.prepareConnection();
      connection = delegate.connection;
      return;
    }
    String connectionString = getConnectionString();
    if (StringUtils.isNullOrEmpty(connectionString))
    {
      throw new ServiceException(getProviderName(), "The connection has no URL to connect to.");
    }
    HashMap<String, String> props = new HashMap<String, String>(parseConnectionString(connectionString));
    String url = buildConnectionUrl(props);
    connection = loadDriver(url, connectionString, props).connect(url, props);
  }

  public Connection getConnection() throws Exception
  {
    prepareConnection();
    return connection;
  }

  public void close() throws Exception
  {
    if (delegate != null)
    {
      delegate.close();
    }
    if (connection != null)
    {
      connection.close();
      connection = null;
    }
  }

  private PreparedStatement prepare(String sql, ParamList params, int maxRows) throws Exception
  {
    prepareConnection();
    PreparedStatement stmt = connection.prepareStatement(sql);
    for (int i = 0; params != null && i < params.size(); i++)
    {
      Object param = params.get(i);
      stmt.setObject(i + 1, param instanceof BoundParameter ? ((BoundParameter) param).getValue() : param);
    }
    configureStatement(stmt, maxRows);
    return stmt;
  }

  /**
   * Runs the request's statement with its parameters, at most maxRows rows (0: all).
   * @return the count of rows it changed, or -1 for a query
   */
  public int execute(ErrorListener request, ParamList params, int maxRows) throws Exception
  {
    try (PreparedStatement stmt = prepare(request.getFirst().getText(), params, maxRows))
    {
      stmt.execute();
      return stmt.getUpdateCount();
    }
  }

  /** Runs the request's query and reads its rows. */
  public ResultReader executeQuery(ErrorListener request, ParamList params, int maxRows) throws Exception
  {
    return executeQuery(request.getFirst().getText(), params, maxRows);
  }

  public ResultReader executeQuery(String query, ParamList params) throws Exception
  {
    return executeQuery(query, params, 0);
  }

  private ResultReader executeQuery(String query, ParamList params, int maxRows) throws Exception
  {
    try (PreparedStatement stmt = prepare(query, params, maxRows))
    {
      return new ResultReader(stmt.executeQuery());
    }
  }

  /** Logs a message made from the format and its arguments for a source (LogCategory.forSource). */
  protected void log(int level, String source, String format, Object[] args) throws Exception
  {
    owner.getLogger().log(level, source, format, args);
  }

  protected void logMessage(String message, int level) throws Exception
  {
    log(level, LogCategory.DATA.forSource(getConnectionId()), "{0}", new Object[] { message });
  }

  /** The metadata statements the provider takes: its write keywords, on. */
  protected MetadataOptions createMetadataOptions()
  {
    MetadataOptions options = new MetadataOptions();
    options.enabled = true;
    options.operations = getProviderConfig().writeKeywords.clone();
    return options;
  }

  /**
   * The tables and views of the database (types null), or those of the given types (TABLE, VIEW).
   */
  public TableRecord[] getTables(String catalog, String schema, String table, String[] types) throws Exception
  {
    List<TableRecord> tables = new ArrayList<TableRecord>();
    if (types == null || StringUtils.contains(types, "TABLE", true))
    {
      tables.addAll(java.util.Arrays.asList(getTables2(catalog, schema, table, true)));
    }
    if (types == null || StringUtils.contains(types, "VIEW", true))
    {
      tables.addAll(java.util.Arrays.asList(getTables2(catalog, schema, table, false)));
    }
    return tables.toArray(new TableRecord[0]);
  }

  /** The tables (or, with false, the views) DatabaseMetaData lists. */
  protected TableRecord[] getTables2(String catalog, String schema, String table, boolean isTable) throws Exception
  {
    prepareConnection();
    ResultReader resultReader = new ResultReader(connection.getMetaData().getTables(catalog, schema, table, new String[] { isTable ? "TABLE" : "VIEW" }));
    return readTables(resultReader, catalog, schema, isTable);
  }

  /**
   * The tables of DatabaseMetaData.getTables rows; a row without a catalog or schema gets the
   * one asked for, else the default one.
   */
  protected TableRecord[] readTables(ResultReader reader, String catalog, String schema, boolean isTable) throws Exception
  {
    List<TableRecord> tables = new ArrayList<TableRecord>();
    while (reader.next())
    {
      String cat = reader.getString("TABLE_CAT", catalog != null ? catalog : getDefaultCatalog(reader));
      String sch = reader.getString("TABLE_SCHEM", schema != null ? schema : getDefaultSchema(reader));
      tables.add(new TableRecord(reader.getString("TABLE_NAME", null), cat, sch, reader.getString("REMARKS", null),
          isTable ? "TABLE" : "VIEW", null, null, null));
    }
    return tables.toArray(new TableRecord[0]);
  }

  /** The catalog of the rows that name none: the connection's. */
  protected String getDefaultCatalog(ResultReader resultReader) throws Exception
  {
    return connection.getCatalog();
  }

  /** The schema of the rows that name none: the connection's. */
  protected String getDefaultSchema(ResultReader resultReader) throws Exception
  {
    return connection.getSchema();
  }

  /**
   * The columns of a table, those whose name matches the pattern (a DatabaseMetaData pattern)
   * where it is not null; the columns of its primary key are keys.
   */
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception
  {
    prepareConnection();
    List<String> keys = getUniqueIndexColumns(catalog, schema, table);
    ResultReader resultReader = new ResultReader(connection.getMetaData().getColumns(catalog, schema, table, columnPattern));
    return readColumns(resultReader, keys, catalog, schema, table);
  }

  /** The columns that identify a row of the table: those of its primary key. */
  List<String> getUniqueIndexColumns(String catalog, String schema, String table) throws Exception
  {
    List<String> keys = new ArrayList<String>();
    try (ResultSet rs = connection.getMetaData().getPrimaryKeys(catalog, schema, table))
    {
      while (rs.next())
      {
        keys.add(rs.getString("COLUMN_NAME"));
      }
    }
    return keys;
  }

  /**
   * The columns of DatabaseMetaData.getColumns rows (their types through mapJdbcType); the
   * database's own type name is the attribute other:internaldatatype.
   */
  protected ColumnInfo[] readColumns(ResultReader reader, List<String> keyColumns, String catalog, String schema, String table) throws Exception
  {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    while (reader.next())
    {
      String name = reader.getString("COLUMN_NAME", null);
      int size = reader.getInt("COLUMN_SIZE", 0);
      List<String> attributes = new ArrayList<String>();
      attributes.add("other:internaldatatype");
      attributes.add(reader.getString("TYPE_NAME", null));
      columns.add(new ColumnInfo(reader.getInt("ORDINAL_POSITION", columns.size() + 1),
          reader.getString("TABLE_CAT", catalog != null ? catalog : getDefaultCatalog(reader)),
          reader.getString("TABLE_SCHEM", schema != null ? schema : getDefaultSchema(reader)),
          reader.getString("TABLE_NAME", table), name, mapJdbcType(reader.getInt("DATA_TYPE", java.sql.Types.OTHER)),
          reader.getInt("NUM_PREC_RADIX", 0), size, size, reader.getInt("DECIMAL_DIGITS", 0),
          "YES".equals(reader.getString("IS_GENERATEDCOLUMN", null)), true, false,
          reader.getInt("NULLABLE", DatabaseMetaData.columnNullable) != DatabaseMetaData.columnNoNulls, false,
          keyColumns.contains(name), "YES".equals(reader.getString("IS_AUTOINCREMENT", null)),
          reader.getString("REMARKS", null), null, attributes));
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /** The catalogs of the database (DatabaseMetaData.getCatalogs). */
  public CatalogInfo[] getCatalogs2() throws Exception
  {
    prepareConnection();
    List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
    try (ResultSet rs = connection.getMetaData().getCatalogs())
    {
      while (rs.next())
      {
        catalogs.add(new CatalogInfo(rs.getString("TABLE_CAT"), null));
      }
    }
    return catalogs.toArray(new CatalogInfo[0]);
  }

  /** The schemas of the catalog (all where it is null), as DatabaseMetaData.getSchemas lists them. */
  public SchemaInfo[] getSchemas2(String catalog) throws Exception
  {
    prepareConnection();
    List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();
    try (ResultSet rs = connection.getMetaData().getSchemas(catalog, null))
    {
      while (rs.next())
      {
        schemas.add(new SchemaInfo(rs.getString("TABLE_CATALOG"), rs.getString("TABLE_SCHEM"), null));
      }
    }
    return schemas.toArray(new SchemaInfo[0]);
  }

  /**
   * Updates the rows of the target from those of the source with the same key (the columns
   * ColumnHelper.isUpdatable picks): every column of the target takes the source row's value.
   */
  public void updateTable(TableRef source, TableRef target, TableOptions options) throws Exception
  {
    target = new TableRef(normalizeIdentifier(target.getCatalog()), normalizeIdentifier(target.getSchema()), normalizeIdentifier(target.getTable()));
    ColumnInfo[] columns = getColumns(target.getCatalog(), target.getSchema(), target.getTable(), null);
    String quotedTarget = quoteTableName(target);
    StringBuilder match = new StringBuilder();
    for (ColumnInfo column : columns)
    {
      if (ColumnHelper.isUpdatable(column, options))
      {
        match.append(match.length() > 0 ? " AND " : "").append("B.").append(quoteColumn(column.getName())).append("=").append(quotedTarget).append(".").append(quoteColumn(column.getName()));
      }
    }
    String from = " FROM " + quoteTableName(source) + " B WHERE " + match;
    StringBuilder set = new StringBuilder();
    for (ColumnInfo column : columns)
    {
      set.append(set.length() > 0 ? ", " : "").append(quoteColumn(column.getName())).append("=(SELECT B.").append(quoteColumn(column.getName())).append(from).append(")");
    }
    String sql = "UPDATE " + quotedTarget + " SET " + set + " WHERE EXISTS (SELECT 1" + from + ")";
    execute(new ErrorListener(new QueryObject(sql, null, QueryType.UPDATE), 1), null, 0);
  }

  /** The table's name in SQL: each part quoted by the provider's quote format. */
  protected String quoteTableName(TableRef table)
  {
    return table.getQualifiedName(this::quoteColumn);
  }

  /** A name in SQL, quoted by the provider's quote format. */
  protected String quoteColumn(String name)
  {
    SqlDialect format = getQuoteFormat();
    return format.quoteIdentifier(IdentifierQuoter.normalize(name, format));
  }

  /**
   * How the database quotes names (its DatabaseMetaData.getIdentifierQuoteString around the name)
   * and marks parameters; SqlDialect.DEFAULT where it gives no quote.
   */
  public SqlDialect getQuoteFormat()
  {
    try
    {
      String quote = getConnection().getMetaData().getIdentifierQuoteString().trim();
      if (quote.length() > 0)
      {
        return new SqlDialect(quote + "%s" + quote, "?");
      }
    }
    catch (Exception e)
    {
      // no connection: the default quotes
    }
    return SqlDialect.DEFAULT;
  }

  /**
   * The query that gives the key the database made for the row the connection inserted last;
   * a provider whose database has one gives it.
   */
  protected String getLastInsertIdQuery(String primaryKey, String schema, String catalog, String table) throws Exception
  {
    throw new ServiceException(getProviderName(), "The provider has no query for the last inserted key of " + table + ".");
  }

  /** The java.sql.Types type a value of the type is read and written as. */
  protected int normalizeSqlType(int jdbcType)
  {
    return jdbcType;
  }

  /** Converts the values of the statements' parameters (a TypeMapper). */
  protected ValueConverter getTypeFactory()
  {
    return new TypeMapper();
  }

  /**
   * The value as the type the database takes for a parameter of the java.sql.Types type.
   * @param options the provider's rules for values it can't store (1: such a value is null)
   */
  public Object convertValue(Object obj, int jdbcType, int options) throws Exception
  {
    return getTypeFactory().convert(obj, normalizeSqlType(jdbcType), 0);
  }

  /** Sets the statement up: at most maxRowCount rows (0: all). */
  public void configureStatement(java.sql.Statement stmt, int maxRowCount) throws Exception
  {
    if (maxRowCount > 0)
    {
      stmt.setMaxRows(maxRowCount);
    }
  }

  /** The value of a column of the row, read as its type; a TIMESTAMP in the connection's calendar. */
  protected Object getResultValue(ResultSet rs, int index, int jdbcType) throws Exception
  {
    switch (normalizeSqlType(jdbcType))
    {
      case java.sql.Types.DATE:
        return rs.getDate(index, calendar);
      case java.sql.Types.TIME:
        return rs.getTime(index, calendar);
      case java.sql.Types.TIMESTAMP:
        return getResultValue(rs, index, calendar);
      default:
        return rs.getObject(index);
    }
  }

  protected Object getResultValue(ResultSet rs, int index, java.util.Calendar cal) throws Exception
  {
    return rs.getTimestamp(index, cal);
  }

  /** The java.sql.Types type the engine reads a column of the database's type as. */
  protected int mapJdbcType(int jdbcType)
  {
    return jdbcType;
  }

  /** The data types of the database (DatabaseMetaData.getTypeInfo), as TypeInfo. */
  protected Vector getTypeInfo() throws SQLException
  {
    Vector types = new Vector();
    try
    {
      prepareConnection();
    }
    catch (Exception e)
    {
      throw e instanceof SQLException ? (SQLException) e : new SQLException(StringUtils.getMessage(e), e);
    }
    try (ResultSet rs = connection.getMetaData().getTypeInfo())
    {
      while (rs.next())
      {
        TypeInfo type = new TypeInfo();
        type.typeName = rs.getString("TYPE_NAME");
        type.dataType = rs.getInt("DATA_TYPE");
        type.realDataType = type.dataType;
        type.precision = rs.getInt("PRECISION");
        type.literalPrefix = rs.getString("LITERAL_PREFIX");
        type.literalSuffix = rs.getString("LITERAL_SUFFIX");
        type.createParams = rs.getString("CREATE_PARAMS");
        type.nullable = rs.getInt("NULLABLE") != DatabaseMetaData.typeNoNulls;
        type.searchable = rs.getInt("SEARCHABLE") != DatabaseMetaData.typePredNone;
        type.fixedLength = rs.getBoolean("FIXED_PREC_SCALE");
        type.localTypeName = rs.getString("LOCAL_TYPE_NAME");
        types.add(type);
      }
    }
    return types;
  }

  /**
   * The size of a column of the type: the given size where there is one, else the precision of
   * the type of that name in getTypeInfo (0 for a type it does not list).
   */
  protected int getDefaultSize(String type, int variableSize)
  {
    if (variableSize > 0)
    {
      return variableSize;
    }
    try
    {
      for (Object info : getTypeInfo())
      {
        if (StringUtils.equalsIgnoreCase(((TypeInfo) info).typeName, type))
        {
          return ((TypeInfo) info).precision;
        }
      }
    }
    catch (SQLException e)
    {
      // no type list: no default size
    }
    return 0;
  }

  /** The query that lists the tables (or, with false, the columns) of the database. */
  public String getSchemaQuery(boolean tables) throws Exception
  {
    return tables ? "SELECT * FROM INFORMATION_SCHEMA.TABLES" : "SELECT * FROM INFORMATION_SCHEMA.COLUMNS";
  }

  /**
   * Checks that the table exists (it has columns); when it does not and required is true,
   * throws.
   */
  public void ensureTableExists(TableRef table, boolean required) throws Exception
  {
    if (required && getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null).length == 0)
    {
      throw new ServiceException(getProviderName(), "The table '" + table.getQualifiedName() + "' does not exist.");
    }
  }

  /** The statement as the SQL text the database runs. */
  public String translateQuery(SqlStatement statement) throws Exception
  {
    CommandContext ctx = CommandContext.create();
    ctx.add(statement);
    return ctx.getSql();
  }

  /**
   * What the table needs before the rows are written to it: the rows' columns it lacks; where the
   * options allow (TableOptions flags), its columns of another type or a smaller size than the
   * rows', and those the rows lack.
   */
  public RowResult prepareRequest(RowSet rows, TableRef table, TableOptions options) throws Exception
  {
    ColumnInfo[] existing = getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
    RowResult result = new RowResult();
    for (ColumnInfo column : rows.getColumns())
    {
      ColumnInfo target = null;
      for (ColumnInfo candidate : existing)
      {
        if (StringUtils.equalsIgnoreCase(candidate.getName(), column.getName()))
        {
          target = candidate;
        }
      }
      if (target == null)
      {
        result.added.add(column);
      }
      else if (target.getDataType() != column.getDataType())
      {
        if (options.hasFlag(TableOptions.ALTER_TYPE))
        {
          result.typeChanged.add(column);
        }
      }
      else if (target.getSize() < column.getSize() && options.hasFlag(TableOptions.ALTER_SIZE))
      {
        result.sizeChanged.add(column);
      }
    }
    if (options.hasFlag(TableOptions.DROP_COLUMN))
    {
      for (ColumnInfo candidate : existing)
      {
        boolean kept = false;
        for (ColumnInfo column : rows.getColumns())
        {
          kept |= StringUtils.equalsIgnoreCase(candidate.getName(), column.getName());
        }
        if (!kept)
        {
          result.dropped.add(candidate);
        }
      }
    }
    return result;
  }

  /** The version of the JDBC driver. */
  public ServerVersion getDriverInfo() throws Exception
  {
    DatabaseMetaData meta = getConnection().getMetaData();
    return new ServerVersion(meta.getDriverMajorVersion(), meta.getDriverMinorVersion());
  }

  /** The keyword of a temporary table in CREATE ... TABLE. */
  public String getTempTableKeyword(boolean isGlobal) throws Exception
  {
    return isGlobal ? "GLOBAL TEMPORARY" : "TEMPORARY";
  }

  /**
   * Creates an empty temporary table with the columns of the source (after dropping one of the
   * name first, where suppressError), where the provider allows temporary tables.
   */
  public TableRef createTempTable(TableRef source, TableRef tempTableName, boolean suppressError, TableOptions options) throws Exception
  {
    if (!getProviderConfig().allowTempTables)
    {
      throw new ServiceException(getProviderName(), "The provider does not support temporary tables.");
    }
    TableRef temp = new TableRef(normalizeIdentifier(tempTableName.getCatalog()), normalizeIdentifier(tempTableName.getSchema()), normalizeIdentifier(tempTableName.getTable()));
    if (suppressError)
    {
      execute(new ErrorListener(new QueryObject("DROP TABLE IF EXISTS " + escapeName(formatTableName(temp)), null, QueryType.DROP), 1), null, 0);
    }
    String create = "CREATE " + getTempTableKeyword(false) + " TABLE " + escapeName(formatTableName(temp))
        + " AS SELECT * FROM " + escapeName(formatTableName(source)) + " WHERE 1=0";
    execute(new ErrorListener(new QueryObject(create, null, QueryType.UNKNOWN), 1), null, 0);
    return temp;
  }

  /** The name without the quotes around it ("x", [x] or `x`), trimmed; null stays null. */
  protected String normalizeIdentifier(String name)
  {
    if (name == null)
    {
      return null;
    }
    String trimmed = name.trim();
    if (trimmed.length() >= 2)
    {
      char first = trimmed.charAt(0);
      char last = trimmed.charAt(trimmed.length() - 1);
      if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`'))
      {
        return trimmed.substring(1, trimmed.length() - 1);
      }
    }
    return trimmed;
  }

  /** The table's name as catalog.schema.table (the parts it has). */
  protected String formatTableName(TableRef table)
  {
    return table.getQualifiedName();
  }

  /** A qualified name as SQL: each part in the provider's quotes. */
  protected String escapeName(String name)
  {
    StringBuilder sql = new StringBuilder();
    for (String part : name.split("\\."))
    {
      sql.append(sql.length() > 0 ? "." : "").append(quoteColumn(part));
    }
    return sql.toString();
  }

  /**
   * Runs the request with the query timeout of options (seconds, 0: none); a statement sent to
   * the database as it is (nativeExecute) only where the provider allows it.
   */
  public int executeWithOptions(ErrorListener request, ParamList params, int maxRows, int options, boolean nativeExecute) throws Exception
  {
    if (nativeExecute && !getProviderConfig().allowNativeExecute)
    {
      throw new ServiceException(getProviderName(), "The provider does not run native statements.");
    }
    try (PreparedStatement stmt = prepare(request.getFirst().getText(), params, maxRows))
    {
      stmt.setQueryTimeout(options);
      stmt.execute();
      return stmt.getUpdateCount();
    }
  }

  protected void logFormatted(int level, String format, Object[] args) throws Exception
  {
    log(level, LogCategory.DATA.forSource(getConnectionId()), format, args);
  }
}
