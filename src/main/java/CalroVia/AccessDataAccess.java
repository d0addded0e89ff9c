/*
 * Adapts the shared data-access base to an Access database reached over the JDBC-ODBC bridge. It
 * reports one fixed catalog and schema and builds an ODBC connection URL from the Driver and DBQ
 * properties. It also supplies the type table, type remapping and identifier quoting that the base
 * uses for metadata and SQL generation. Before delegating, prepareRequest turns off column type
 * and size alteration and the rows backup manager. Temporary tables are made by SELECT INTO copies
 * of a source structure, and updateTable applies staged rows with one joined UPDATE built by
 * buildUpdateSql.
 */
package CalroVia;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AccessDataAccess extends BaseDataAccess
{
  /**
   * Bridge driver class name that isSupportedDriver matches without regard to case.
   */
  private static final String   DRIVER_CLASS_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
  /**
   * Prefix list handed to splitConnectionString when a connection string is parsed.
   */
  private static final String[] urlPrefixes       = new String[] { "jdbc:odbc:" };

  public AccessDataAccess(Connection2 con)
  {
    super(con);
  }

  @Override
  public ProviderConfig getProviderConfig()
  {
    // Built on the first call and kept in the inherited providerConfig field, so later calls
    // return the same object.
    if (providerConfig == null)
    {
      providerConfig = new ProviderConfig();
      providerConfig.writeKeywords = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
      // Only dbq is listed as a connection key for this provider.
      providerConfig.connectionKeys = new String[] {
          // Connection Options for Access
          "dbq",
          };
      providerConfig.hasRowLimit = true;
    }
    return providerConfig;
  }

  @Override
  public String getDataAccessName()
  {
    return "AccessDataAccess";
  }

  @Override
  public CatalogInfo[] getCatalogs2() throws Exception
  {
    prepareConnection();
    logMessage("Invoking getCatalogs()", 5);
    // The catalog list is fixed and nothing is read from the connection, though prepareConnection
    // still runs first.
    CatalogInfo[] catalogs = new CatalogInfo[1];
    logMessage("Single Catalog:CData", 5);
    catalogs[0] = new CatalogInfo("CData", null);
    return catalogs;
  }

  @Override
  public SchemaInfo[] getSchemas2(String catalog) throws Exception
  {
    prepareConnection();
    logMessage(StringUtils.format("Invoking getSchemas({0})", catalog), 5);
    // A null catalog counts as a match; any name other than CData, compared without case, gives an
    // empty array, e.g. getSchemas2("other") returns no schemas.
    if (catalog != null && !StringUtils.equalsIgnoreCase(catalog, "CData"))
      return new SchemaInfo[0];
    logMessage(StringUtils.format("Single Schema. Catalog:{0}, Schema:{1}", "CData", getProviderName()), 5);
    return new SchemaInfo[] { new SchemaInfo("CData", getProviderName(), null) };
  }

  @Override
  public RowResult prepareRequest(RowSet resolver, TableRef table, TableOptions options) throws Exception
  {
    // Flags are cleared on the object returned by copy() rather than on the caller's options, and
    // each disabled feature is logged at level 2 before the base handles the request.
    options = options.copy();
    if (options.hasFlag(32))
    {
      // Bit 0x20 is the flag logged as column type alteration; 0x10 below is the one logged as
      // column size alteration.
      options.flags &= ~0x20;
      log(2, LogCategory.DEFAULT.forSource(getConnectionId()), "The column type alteration is disabled.", new Object[0]);
    }
    if (options.hasFlag(16))
    {
      options.flags &= ~0x10;
      log(2, LogCategory.DEFAULT.forSource(getConnectionId()), "The column size alteration is disabled.", new Object[0]);
    }
    if (options.rowsBackupManager != 0)
    {
      options.rowsBackupManager = 0;
      log(2, LogCategory.DEFAULT.forSource(getConnectionId()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
    }
    return super.prepareRequest(resolver, table, options);
  }

  @Override
  public TableRef createTempTable(TableRef big, TableRef small, boolean dropIfExists, TableOptions options) throws Exception
  {
    // Catalog, schema and table are all normalized, so the returned reference matches the names
    // used in the DROP and SELECT INTO statements.
    String name = normalizeIdentifier(small.getTable());
    small = new TableRef(normalizeIdentifier(small.getCatalog()), normalizeIdentifier(small.getSchema()), name);
    String quotedTarget = quoteTableName(small);
    String quotedSource = quoteTableName(big);

    if (dropIfExists)
    {
      // The drop is tried only when a table lookup finds a match, and a failing DROP is logged at
      // level 5 and swallowed so creation still goes ahead.
      TableRecord[] tables = getTables(small.getCatalog(), small.getSchema(), small.getTable(), null);
      if (tables.length > 0)
      {
        try
        {
          String query = StringUtils.format("DROP TABLE {0}", quotedTarget);
          execute(new ErrorListener(new QueryObject(query, null, QueryType.UNKNOWN), 1), null, 0);
        }
        catch (Exception x)
        {
          logMessage(StringUtils.format("Dropping '{0}' table is failed. {1}", quotedTarget, StringUtils.stackTraceOf(x)), 5);
        }
      }
    }
    // WHERE 1=0 selects no rows, so the new table gets the source's columns but stays empty:
    // SELECT * INTO <target> FROM <source> WHERE 1=0;
    String query = StringUtils.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", quotedTarget, quotedSource);
    execute(new ErrorListener(new QueryObject(query, null, QueryType.UNKNOWN), 1), null, 0);
    // Returns the normalized reference, not the one passed in.
    return small;
  }

  @Override
  public void updateTable(TableRef small, TableRef smallWithOptions, TableOptions options) throws Exception
  {
    String name = normalizeIdentifier(smallWithOptions.getTable());
    TableRef target = new TableRef(normalizeIdentifier(smallWithOptions.getCatalog()), normalizeIdentifier(smallWithOptions.getSchema()), name);
    // smallWithOptions becomes the UPDATE target A and small the joined source B in
    // buildUpdateSql.
    String quotedSmall = quoteTableName(smallWithOptions);
    String quotedBig = quoteTableName(small);
    ColumnInfo[] columns = getColumns(target.getCatalog(), target.getSchema(), target.getTable(), null);
    List<String> names = new ArrayList<>();
    List<Integer> keys = new ArrayList<>();
    // Every column name is collected in metadata order, and the positions of columns that
    // ColumnHelper.isUpdatable accepts become the join-match indexes.
    for (int i = 0, length = columns.length; i < length; i++)
    {
      ColumnInfo col = columns[i];
      names.add(col.getName());
      if (ColumnHelper.isUpdatable(col, options))
      {
        keys.add(i);
      }
    }

    // Unboxes the matching positions into the int array that buildUpdateSql expects.
    int[] ukIndex = new int[keys.size()];
    for (int i = 0; i < ukIndex.length; i++)
    {
      ukIndex[i] = keys.get(i);
    }
    String updateQuery = buildUpdateSql(quotedSmall, quotedBig, names, ukIndex);

    // Runs as a single statement with the same ErrorListener arguments used for the DDL in
    // createTempTable.
    execute(new ErrorListener(new QueryObject(updateQuery, null, QueryType.UNKNOWN), 1), null, 0);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception
  {
    prepareConnection();
    logMessage(StringUtils.format("Invoking getColumns({0}, {1}, {2})", catalog, schema, table), 2);
    // Unique index columns are fetched before the column metadata so readColumns can take them
    // into account.
    List<String> uniqueColumns = getUniqueIndexColumns(null, null, table);
    // Catalog and schema go to the metadata call as null; the given catalog and schema are only
    // handed to readColumns for the returned records.
    ResultReader resultReader = new ResultReader(connection.getMetaData().getColumns(null, null, table, column));
    ColumnInfo[] columnInfo = readColumns(resultReader, uniqueColumns, catalog, schema, table);
    return columnInfo;
  }

  @Override
  List<String> getUniqueIndexColumns(String catalog, String schema, String table) throws Exception
  {
    List<String> uniqueColumns = new ArrayList<String>();
    ResultSet rs = null;
    try
    {
      // Asks the driver for unique indexes only, with approximate data allowed; rows with a null
      // COLUMN_NAME, such as JDBC statistics rows, are skipped.
      rs = connection.getMetaData().getIndexInfo(null, null, table, true, true);
      // A column that is in several unique indexes is added once per index, so the list can hold
      // duplicates.
      while (rs.next())
      {
        String columnname = rs.getString("COLUMN_NAME");
        if (columnname != null)
        {
          uniqueColumns.add(columnname);
        }
      }
    }
    finally
    {
      // Close failures are ignored so they cannot replace the result or an exception already in
      // flight.
      try
      {
        if (rs != null)
        {
          rs.close();
        }
      }
      catch (Exception ignore)
      {
      }
    }
    return uniqueColumns;
  }

  @Override
  protected TableRecord[] getTables2(String catalog, String schema, String table, boolean isTable) throws Exception
  {
    // Table type is TABLE or VIEW depending on isTable; catalog and schema go only to readTables,
    // not to the metadata call.
    ResultReader resultReader = new ResultReader(connection.getMetaData().getTables(null, null, table, new String[] { isTable ? "TABLE" : "VIEW" }));
    TableRecord[] tables = readTables(resultReader, catalog, schema, isTable);
    return tables;
  }

  @Override
  public String getProviderName()
  {
    return "Access";
  }

  @Override
  protected String buildConnectionUrl(HashMap<String, String> props) throws Exception
  {
    // Example: Driver=X and DBQ=db.mdb give jdbc:odbc:Driver=X;DBQ=db.mdb;. The keys are looked up
    // exactly as Driver and DBQ.
    StringBuffer sb = new StringBuffer();
    String driver = props.get("Driver");
    // Both properties are required; a missing or empty one throws ServiceException before any URL
    // is returned.
    if (StringUtils.isNullOrEmpty(driver))
    {
      throw new ServiceException("Access", "You must provide a driver to connect access.");
    }
    sb.append("jdbc:odbc:").append("Driver=").append(driver).append(";");
    String DBQ = props.get("DBQ");
    if (DBQ == null || DBQ.length() == 0)
    {
      throw new ServiceException("Access", "You must provide a DBQ to connect access.");
    }
    sb.append("DBQ=").append(DBQ).append(";");
    return sb.toString();
  }

  @Override
  protected DriverLoader loadDriver(String driverUrl, String sid, HashMap<String, String> props) throws Exception
  {
    // Only the driver URL and this provider's quote format reach OdbcDriverLoader; sid and props
    // are not used.
    return new OdbcDriverLoader(driverUrl, getQuoteFormat());
  }

  @Override
  protected MetadataProvider getMetadataProvider()
  {
    return new MetadataProvider(this, false, false);
  }

  @Override
  protected String getDefaultCatalog(ResultReader resultReader) throws Exception
  {
    return "CData";
  }

  @Override
  protected String getDefaultSchema(ResultReader resultReader) throws Exception
  {
    return getProviderName();
  }

  @Override
  protected String getLastInsertIdQuery(String primaryKey, String schema, String catalog, String table) throws Exception
  {
    // Example: primaryKey ID gives SELECT @@Identity AS ID; schema, catalog and table are not
    // used.
    return StringUtils.format("SELECT @@Identity AS {0}", primaryKey);
  }

  @Override
  protected int normalizeSqlType(int jdbcType)
  {
    // Every JDBC type is returned unchanged.
    switch (jdbcType)
    {
      default:
        return jdbcType;
    }
  }

  @Override
  public Object convertValue(Object obj, int jdbcType, int options) throws Exception
  {
    if (obj == null)
    {
      return null;
    }
    // Only Timestamp values get the range check; other values, and timestamps in range, go on to
    // the base conversion.
    if (obj instanceof Timestamp)
    {
      Calendar calendar = Calendar.getInstance();
      // clear() followed by setTimeInMillis makes the year come from the instant in the default
      // time zone.
      calendar.clear();
      calendar.setTimeInMillis(((Timestamp) obj).getTime());
      // Access cannot store dates before 1753
      if (calendar.get(Calendar.YEAR) < 1753)
      {
        // With bit 1 of options set, an out-of-range value becomes null; otherwise
        // DataRangeException is thrown. Example: a timestamp in 1700 returns null when options is
        // 1 and throws when options is 0.
        if ((options & 1) > 0)
        {
          return null;
        }
        throw new DataRangeException(MessageFormatter.format("Value [{0}] does not fall within the expected range,", obj.toString()));
      }
    }
    return super.convertValue(obj, jdbcType, options);
  }

  /**
   * Leaves the statement unchanged; maxRowCount is not applied here.
   */
  @Override
  public void configureStatement(Statement stmt, int maxRowCount) throws Exception
  {

  }

  @Override
  public SqlDialect getQuoteFormat()
  {
    // Identifiers are wrapped as [name] and parameters use ?; the remaining flags are passed as
    // they stand.
    return new SqlDialect("[%s]", "?", false, true, false, false, false);
  }

  @Override
  protected ValueConverter getTypeFactory()
  {
    return (TypeMapper) super.getTypeFactory();
  }

  @Override
  protected int mapJdbcType(int jdbcType)
  {
    // Remaps NUMERIC to DECIMAL, BIT to BOOLEAN and REAL to FLOAT; any other type goes straight to
    // the base mapping.
    if (Types.NUMERIC == jdbcType)
    {
      return Types.DECIMAL;
    }
    if (Types.BIT == jdbcType)
    {
      return Types.BOOLEAN;
    }
    if (Types.REAL == jdbcType)
    {
      return Types.FLOAT;
    }
    return super.mapJdbcType(jdbcType);
  }

  @Override
  protected Vector getTypeInfo()
  {
    // Each entry pairs a JDBC type with an Access type name, and several JDBC types share a name:
    // DATE, TIME and TIMESTAMP all map to DATETIME, and INTEGER and BIGINT both map to LONG with
    // precision 19.
    Vector types = new Vector();

    TypeInfo type = new TypeInfo();
    type.typeName = "VARCHAR";
    type.dataType = Types.VARCHAR;
    type.precision = 255;
    type.localTypeName = "VARCHAR";
    type.literalPrefix = null;
    type.sqlTypeName = "VARCHAR";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "LONGTEXT";
    type.dataType = Types.VARCHAR;
    type.precision = Integer.MAX_VALUE;
    type.localTypeName = "LONGTEXT";
    type.literalPrefix = null;
    type.sqlTypeName = "VARCHAR";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    // CHAR, like VARCHAR, gets a 255-long VARCHAR entry followed by an unbounded LONGTEXT entry.
    type = new TypeInfo();
    type.typeName = "VARCHAR";
    type.dataType = Types.CHAR;
    type.precision = 255;
    type.localTypeName = "VARCHAR";
    type.literalPrefix = null;
    type.sqlTypeName = "CHAR";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "LONGTEXT";
    // realDataType records that this CHAR entry is stored as VARCHAR; no other entry sets it.
    type.realDataType = Types.VARCHAR;
    type.dataType = Types.CHAR;
    type.precision = Integer.MAX_VALUE;
    type.localTypeName = "LONGTEXT";
    type.literalPrefix = null;
    type.sqlTypeName = "CHAR";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "BIT";
    type.dataType = Types.BOOLEAN;
    type.precision = 1;
    type.localTypeName = "BIT";
    type.literalPrefix = null;
    type.sqlTypeName = "BIT";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    // BINARY and VARBINARY both map to LONGBINARY with precision Integer.MAX_VALUE.
    type = new TypeInfo();
    type.typeName = "LONGBINARY";
    type.dataType = Types.BINARY;
    type.precision = Integer.MAX_VALUE;
    type.localTypeName = "LONGBINARY";
    type.literalPrefix = null;
    type.sqlTypeName = "BINARY";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "LONGBINARY";
    type.dataType = Types.VARBINARY;
    type.precision = Integer.MAX_VALUE;
    type.localTypeName = "LONGBINARY";
    type.literalPrefix = null;
    type.sqlTypeName = "VARBINARY";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "LONG";
    type.dataType = Types.BIGINT;
    type.precision = 19;
    type.localTypeName = "LONG";
    type.literalPrefix = null;
    type.sqlTypeName = "BIGINT";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "LONG";
    type.dataType = Types.INTEGER;
    type.precision = 19;
    type.localTypeName = "LONG";
    type.literalPrefix = null;
    type.sqlTypeName = "INTEGER";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "SHORT";
    type.dataType = Types.SMALLINT;
    type.precision = 5;
    type.localTypeName = "SHORT";
    type.literalPrefix = null;
    type.sqlTypeName = "SMALLINT";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "SINGLE";
    type.dataType = Types.FLOAT;
    type.precision = 24;
    type.localTypeName = "SINGLE";
    type.literalPrefix = null;
    type.sqlTypeName = "FLOAT";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "DOUBLE";
    type.dataType = Types.DOUBLE;
    type.precision = 53;
    type.localTypeName = "DOUBLE";
    type.literalPrefix = null;
    type.sqlTypeName = "DOUBLE";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    // CURRENCY is listed under DECIMAL with precision 53.
    type = new TypeInfo();
    type.typeName = "CURRENCY";
    type.dataType = Types.DECIMAL;
    type.precision = 53;
    type.localTypeName = "CURRENCY";
    type.literalPrefix = null;
    type.sqlTypeName = "DECIMAL";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "DATETIME";
    type.dataType = Types.DATE;
    type.precision = 8;
    type.localTypeName = "DATETIME";
    type.literalPrefix = null;
    type.sqlTypeName = "DATE";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "DATETIME";
    type.dataType = Types.TIME;
    type.precision = 8;
    type.localTypeName = "DATETIME";
    type.literalPrefix = null;
    type.sqlTypeName = "TIME";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    type = new TypeInfo();
    type.typeName = "DATETIME";
    type.dataType = Types.TIMESTAMP;
    type.precision = 8;
    type.localTypeName = "DATETIME";
    type.literalPrefix = null;
    type.sqlTypeName = "TIMESTAMP";
    type.nullable = true;
    type.searchable = true;
    type.createParams = null;
    type.lookupName = null;
    types.add(type);

    return types;
  }

  @Override
  protected Hashtable parseConnectionString(String connectionString) throws Exception
  {
    // The string and the jdbc:odbc: prefix list go to splitConnectionString,
    // ServiceNowDriver.parseConnectionString parses its output, and the resulting map is wrapped
    // in a Hashtable.
    Hashtable optsMap = new Hashtable(ServiceNowDriver.parseConnectionString(splitConnectionString(connectionString, urlPrefixes)));
    return optsMap;
  }

  @Override
  protected Object getResultValue(ResultSet rs, int index, int jdbcType) throws Exception
  {
    // TIMESTAMP columns are read through the overload that takes the inherited calendar; other
    // types use the base reader.
    if (jdbcType == Types.TIMESTAMP)
    {
      return getResultValue(rs, index, calendar);
    }
    return super.getResultValue(rs, index, jdbcType);
  }

  /**
   * Builds an UPDATE that right-joins target A to source B on the key columns and sets every
   * column of A from B. Example: names [ID, NAME] with indexesForUpdate [0] give UPDATE <small> AS
   * A RIGHT JOIN <big> AS B ON (A.ID=B.ID) SET A.ID=B.ID,A.NAME=B.NAME, with each name passed
   * through quoteColumn.
   */
  private String buildUpdateSql(String smallQuoteTable, String bigQuoteTable, List<String> names, int[] indexesForUpdate)
  {
    StringBuilder where = new StringBuilder();
    StringBuilder updateSet = new StringBuilder();
    StringBuilder nameClause = new StringBuilder();
    StringBuilder selectClause = new StringBuilder();
    for (int i = 0; i < names.size(); i++)
    {
      String name = names.get(i);
      if (nameClause.length() > 0)
      {
        nameClause.append(",");
      }
      nameClause.append(quoteColumn(name));
      // Each key position is tested against i, so the ON clause follows column order, not the
      // order of indexesForUpdate.
      for (int j = 0; j < indexesForUpdate.length; j++)
      {
        if (indexesForUpdate[j] == i)
        {
          if (where.length() > 0)
          {
            where.append(" AND ");
          }
          where.append("A.").append(quoteColumn(name)).append("=B.").append(quoteColumn(name));
        }
      }

      // Every column is set from B, key columns included.
      if (updateSet.length() > 0)
      {
        updateSet.append(",");
      }
      updateSet.append("A.").append(quoteColumn(name)).append("=B.").append(quoteColumn(name));

      if (selectClause.length() > 0)
      {
        selectClause.append(",");
      }
      selectClause.append("B.").append(quoteColumn(name));
    }
    String j = "RIGHT";
    // With no names the SET part is left out and the ON clause is empty.
    StringBuilder sb = new StringBuilder("UPDATE ").append(smallQuoteTable).append(" AS A ").append(j).append(" JOIN ").append(bigQuoteTable).append(" AS B ON (").append(where.toString()).append(")").append(updateSet.length() > 0 ? " SET " + updateSet.toString() : "");

    return sb.toString();
  }

  public static boolean isSupportedDriver(String driver)
  {
    // True only for a non-empty name that contains sqlite or the bridge class name, ignoring case;
    // e.g. sun.jdbc.odbc.JdbcOdbcDriver gives true, while null or empty gives false.
    return !StringUtils.isNullOrEmpty(driver) && (StringUtils.containsIgnoreCase(driver, "sqlite") || StringUtils.containsIgnoreCase(driver, DRIVER_CLASS_NAME));
  }
}
