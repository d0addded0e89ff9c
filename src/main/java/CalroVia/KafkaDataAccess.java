package CalroVia;

/**
 * The KafkaDataAccess class is the data access implementation for the Apache Kafka CData JDBC
 * Driver. This implementation adds support for ALTER operations.
 *
 */
public class KafkaDataAccess extends BaseDataAccess
{
  /**
   * Provided class name for the Apache Kafka CData JDBC Connection.
   */
  public static final String CONNECTION_CLASS =
      "cdata.jdbc.apachekafka.ApacheKafkaConnection";

  /**
   * Driver class for Apache Kafka CData JDBC Driver.
   */
  public static final String DRIVER_CLASS =
      "cdata.jdbc.apachekafka.ApacheKafkaDriver";

  /**
   * Constructor for the Apache Kafka Data Access object.
   *
   * @param ch The Connection object that created this object.
   *
   */
  public KafkaDataAccess(Connection2 ch)
  {
    super(ch);
  }

  /**
   * The name of the provider associated with the data access.
   *
   * @return provider name
   */
  @Override
  public String getProviderName()
  {
    return "ApacheKafka";
  }

  /**
   * Perform data access specific configuration.
   *
   * @param reload passed on to the base configuration.
   *
   * @exception Exception on error.
   */
  @Override
  protected void initialize(boolean reload) throws Exception
  {
    super.initialize(reload);

    // Runs after the base initialization; setupAlterableColumns replaces metadataOptions with a
    // freshly created set.
    setupAlterableColumns();
  }

  /**
   * Determines if the connection URL is of the Apache Kafka type.
   * @param url The connection string (or URL) associated with the Connection's metadata.
   *
   * @return true if the URL is associated with this Connection type; false otherwise.
   */
  public static boolean isKafkaUrl(String url)
  {
    // Null or empty never matches; the comparisons ignore case.
    return (!StringUtils.isNullOrEmpty(url) &&
        (StringUtils.containsIgnoreCase(url, "kafka") ||
         StringUtils.containsIgnoreCase(url, DRIVER_CLASS)));
  }

  /**
   * Adds ALTER to the supported operations of the metadata options.
   *
   */
  private void setupAlterableColumns()
  {
    metadataOptions = createMetadataOptions();
    metadataOptions.enabled = true;

    // Add ALTER to the end of the existing operations
    String[] mask = metadataOptions.operations;
    // Each call appends another "ALTER" after the existing operations, in their original order, so
    // this must run only once per initialize.
    String[] newMask = new String[mask.length + 1];
    System.arraycopy(mask, 0, newMask, 0, mask.length);
    newMask[newMask.length - 1] = "ALTER";

    metadataOptions.operations = newMask;
    metadataOptions.refresh = false;
    metadataOptions.allowAlter = true;
  }

  /**
   * Translates a query with extensions into an ANSI query.
   *
   * @param x statement with possible extensions
   *
   * @return an ANSI query
   *
   * @throws Exception on error
   */
  @Override
  public String translateQuery(SqlStatement x) throws Exception
  {
    // Only a wrapped custom column source is rewritten, into a CREATE TABLE over the table's
    // columns plus the custom ones. Every other statement is passed on unchanged.
    if ((x instanceof WrappedStatement) &&
        (((WrappedStatement)x).getInner() instanceof CustomColumnSource))
    {
      // For a custom column source, build the columns from the existing columns and
      // the custom ones
      CustomColumnSource s =
          (CustomColumnSource)((WrappedStatement)x).getInner();

      // Get the query descriptor and columns for the table (from metadata)
      TableRef qd = x.getTableRef();
      ColumnInfo[] ci = getColumns(
        qd.getCatalog(), qd.getSchema(), qd.getTable(), (String) null);

      CreateTableStatement s2 = new CreateTableStatement(null);
      // s2 carries the original table reference, so the translated query targets the same table.
      s2.setDescriptor(qd);
      ColumnList columns = new ColumnList();

      // Add the existing columns first, except Offset, Timestamp and Partition
      for (ColumnInfo c : ci)
      {
        if (!StringUtils.equalsIgnoreCase(c.getName(), "Offset") &&
            !StringUtils.equalsIgnoreCase(c.getName(), "Timestamp") &&
            !StringUtils.equalsIgnoreCase(c.getName(), "Partition"))
        {
          columns.add(ColumnMapper.toDefinition(c));
        }
      }

      // Add all the custom columns next
      for (ColumnDefinition c : s.getDefinitions())
      {
        columns.add(c);
      }

      // Add the columns to the statement
      s2.setColumns(columns);

      return super.translateQuery(s2);
    }

    return super.translateQuery(x);
  }

  @Override
  public String getDataAccessName()
  {
    return "CDATAKafkaDataAccess";
  }

  /**
   * Perform the request
   *
   * @param rows the request's RowSet
   * @param query the query associated with the request
   * @param options the set of request options
   *
   * @return the row result for the operation
   */
  @Override
  public RowResult prepareRequest(RowSet rows, TableRef query,
      TableOptions options) throws Exception
  {
    TableOptions x = options.copy(); // Don't alter the original copy

    // With flag 1 set, flags 4, 8, 0x10 and 0x20 are cleared on the copy; per the log message
    // these are the type, size, drop and name alterations. The caller's options keep all of them.
    if (x.hasFlag(1)) {
      // Clear the column alteration flags
      x.flags &= ~8;
      x.flags &= ~0x20;
      x.flags &= ~4;
      x.flags &= ~0x10;

      log(2, LogCategory.DATA.forSource(getConnectionId()),
        "The column data type/size/drop/name alteration are disabled.", new Object[0]);
    }

    // Continue with the generic request but with updated options
    return super.prepareRequest(rows, query, x);
  }
}
