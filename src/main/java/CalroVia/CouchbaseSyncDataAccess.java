package CalroVia;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Class to support couchbase as target data source
 */
public class CouchbaseSyncDataAccess extends BaseDataAccess
{

  public final static String CONNECTION_CLASS_NAME
    = "cdata.jdbc.couchbasesync.CouchbaseSyncConnection";

  // The class name of the driver.
  public final static String DRIVER_CLASS_NAME
    = "cdata.jdbc.couchbasesync.CouchbaseSyncDriver";


  /**
   * Creates the CouchbaseSyncDataAccess object.
   * 
   * @param connection the connection object
   */
  public CouchbaseSyncDataAccess(Connection2 connection)
  {
    super(connection);
  }

  @Override
  public String getProviderName()
  {
    return ("SyncCouchbase");
  }

  /**
   * Check to see if the given name is viable for the CouchbaseSyncDataAccess object.
   * 
   * @param foo the name to examine
   * 
   * @return boolean true if valid, false otherwise
   */
  public static boolean acceptsUrlName(String foo)
  {
    // Null and empty names are rejected before the case-insensitive substring checks.
    if (StringUtils.isNullOrEmpty(foo))
      return (false);

    // This is a substring match, not equality, so any name that contains "SyncCouchbase" or the
    // full driver class name is accepted.
    return StringUtils.containsIgnoreCase(foo, "SyncCouchbase") ||
      StringUtils.containsIgnoreCase(foo,DRIVER_CLASS_NAME);
  }

  /**
   * Gets the provider-specific default settings for the current platform.
   * 
   * @return a ProviderConfig file
   */
  @Override
  public ProviderConfig getProviderConfig()
  {
    ProviderConfig foo = super.getProviderConfig();
    // Only useTableNameColumn changes; every other setting comes from the base defaults.
    foo.useTableNameColumn = true;
    return foo;
  }

  /**
   * Returns the class name of the custom data access object
   * 
   * @return a string containing the class name
   */
  @Override
  public String getDataAccessName()
  {
    return ("CDATASyncCouchbaseDataAccess");
  }

  /**
   * Returns the schema query (in SQL)
   *
   * @return a string
   */
  @Override
  public String getSchemaQuery(boolean tables)
    throws Exception
  {
    return "";
  }

  /**
   * Gets the type info information.
   * 
   * @return the type info vector
   * @throws SQLException if an errors occurs
   */
  @Override
  protected Vector getTypeInfo() throws SQLException
  {
    // Type mapping reported for this target. VARCHAR precision is Integer.MAX_VALUE, so no length
    // is reported as too large.
    Vector result = new Vector();

    TypeInfo ti = null;

    ti = new TypeInfo();
    ti.typeName = "VARCHAR";
    ti.dataType = Types.VARCHAR;
    ti.precision = Integer.MAX_VALUE;
    ti.createFormat = "VARCHAR({0})";
    ti.createParams = "length";
    ti.localTypeName = "VARCHAR";
    ti.fixedLength = false;
    ti.searchable = true;
    ti.literalPrefix = null;
    ti.literalSuffix = null;
    result.add(ti);

    ti = new TypeInfo();
    ti.typeName = "BIT";
    // BIT is reported with Types.BOOLEAN, not Types.BIT.
    ti.dataType = Types.BOOLEAN;
    ti.precision = 1;
    ti.createFormat = "BIT";
    ti.createParams = null;
    ti.localTypeName = "BIT";
    ti.fixedLength = true;
    ti.searchable = true;
    ti.literalPrefix = null;
    ti.literalSuffix = null;
    result.add(ti);

    ti = new TypeInfo();
    ti.typeName = "INTEGER";
    ti.dataType = Types.INTEGER;
    ti.precision = 10;
    ti.createFormat = "INTEGER";
    ti.createParams = null;
    ti.localTypeName = "INTEGER";
    ti.fixedLength = true;
    ti.searchable = true;
    ti.literalPrefix = null;
    ti.literalSuffix = null;
    result.add(ti);

    ti = new TypeInfo();
    ti.typeName = "DATE";
    ti.dataType = Types.DATE;
    ti.precision = 3;
    ti.createFormat = "DATE";
    ti.createParams = null;
    ti.localTypeName = "DATE";
    ti.fixedLength = true;
    ti.searchable = true;
    ti.literalPrefix = null;
    ti.literalSuffix = null;
    result.add(ti);

    ti = new TypeInfo();
    ti.typeName = "TIME";
    ti.dataType = Types.TIME;
    ti.precision = 5;
    ti.createFormat = "TIME";
    ti.createParams = null;
    ti.localTypeName = "TIME";
    ti.fixedLength = true;
    ti.searchable = true;
    ti.literalPrefix = null;
    ti.literalSuffix = null;
    result.add(ti);

    ti = new TypeInfo();
    ti.typeName = "TIMESTAMP";
    // This is the only entry where dataType and realDataType differ; the Types.TIMESTAMP value is
    // kept in realDataType.
    ti.dataType = 132184;
    ti.realDataType = Types.TIMESTAMP;
    ti.precision = 8;
    ti.createFormat = "TIMESTAMP";
    ti.createParams = null;
    ti.localTypeName = "TIMESTAMP_TZ";
    ti.fixedLength = true;
    ti.searchable = true;
    ti.literalPrefix = null;
    ti.literalSuffix = null;
    result.add(ti);

    return (result);
  }

  /**
   * Never creates a table. If columns are found, a SELECT is run against the table; if they are
   * not, the method returns without doing anything.
   */
  @Override
  public void ensureTableExists(TableRef tableInfo, boolean b)
    throws Exception
  {
    boolean exists = false;
    try
    {
      // Any exception from the column lookup counts as "table absent" and is not rethrown.
      ColumnInfo[] columnInfos = getColumns(tableInfo.getCatalog(),tableInfo.getSchema(),tableInfo.getTable(),(String) null);
      exists = columnInfos!=null && columnInfos.length>0;
    }
    catch (Exception e)
    {
      // ignore
    }

    if (exists)
    {
      // Run a select against the existing table
      SelectCommand cmd = new SelectCommand(null);
      cmd.setTable(tableInfo);
      CommandContext ctx = CommandContext.create();
      ctx.add((SqlStatement) cmd);
      // Unlike the lookup above, errors from this query propagate to the caller.
      executeQuery(new ErrorListener(SqlParser.parse(ctx.getSql()),1), null, 0);
    }
  }

}
