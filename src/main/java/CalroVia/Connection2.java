package CalroVia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The connection: the properties of the connection string (the names of
 * ConnectorConfig's property table, matched without regard to case) and the
 * session state that the statements run on it share.
 */
public class Connection2
{
  private final Hashtable<String, Object> properties = new Hashtable<String, Object>() {
    @Override
    public synchronized Object put(String key, Object value) {
      return super.put(key.toLowerCase(), value);
    }

    @Override
    public synchronized Object get(Object key) {
      return key instanceof String ? super.get(((String) key).toLowerCase()) : super.get(key);
    }

    @Override
    public synchronized Object remove(Object key) {
      return key instanceof String ? super.remove(((String) key).toLowerCase()) : super.remove(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
      return key instanceof String ? super.containsKey(((String) key).toLowerCase()) : super.containsKey(key);
    }
  };
  private final Session session = new Session();
  private final Hashtable<String, String> headers = new Hashtable<String, String>();
  private Logger2 logger = null;
  private RequestHandler handler = null;
  private QueryExecutor cache = null;
  private ValueConverter converter = null;

  public Connection2(Map<String, String> settings)
  {
    for (Map.Entry<String, String> entry : settings.entrySet()) {
      if (entry.getValue() != null) {
        properties.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * The value of a connection property, or null when the connection string does not set it.
   */
  public String getString(String name)
  {
    Object value = properties.get(name);
    return value == null ? null : value.toString();
  }

  public String getProperty(String name)
  {
    return getString(name);
  }

  /**
   * Sets a connection property for the rest of the connection's life (for instance the
   * session id and user token a sign-in hands out, or "" to drop them); null removes it.
   */
  public void setOption(String name, Object value)
  {
    if (value == null) {
      properties.remove(name);
    } else {
      properties.put(name, value);
    }
  }

  /**
   * @return the converter that writes date and time values as the text of the connection's literals
   */
  public DateConverter getDateConverter()
  {
    return new DateConverter();
  }

  public boolean getBoolean(String name, boolean dflt)
  {
    return StringUtils.toBoolean(getString(name), dflt);
  }

  public int getInt(String name, int dflt)
  {
    return StringUtils.toInt(getString(name), dflt);
  }

  /**
   * A list-valued property: its items separated by ',' or ';', trimmed; dflt when it is not set.
   */
  public String[] getStringArray(String name, String[] dflt)
  {
    String value = getString(name);
    return StringUtils.isNullOrEmpty(value) ? dflt : value.trim().split("\\s*[,;]\\s*");
  }

  /**
   * The connection's own property table, which the request code also writes to (cookies, expiry).
   */
  public Hashtable getConnectionProperties()
  {
    return properties;
  }

  public Session getSession()
  {
    return session;
  }

  /**
   * The session on the connection's metadata cache (the rows of sys_tables and sys_tablecolumns
   * read so far), made when create is true and there is none yet; else null when there is none.
   */
  public synchronized QueryExecutor getSession(boolean create)
  {
    if (cache == null && create) {
      cache = new QueryExecutor();
    }
    return cache;
  }

  /**
   * The converter of the connection's values to text (made on first use).
   */
  public synchronized ValueConverter getValueConverter()
  {
    if (converter == null) {
      converter = ValueConverter.DEFAULT.create();
    }
    return converter;
  }

  /**
   * The name of the connection in the log.
   */
  public String getId()
  {
    return "Connection" + Integer.toHexString(System.identityHashCode(this));
  }

  /**
   * The connection's log: the file Logfile names, at the level Verbosity gives (1 when unset);
   * without a Logfile nothing is written.
   */
  public synchronized Logger2 getLogger() throws ServiceException
  {
    if (logger == null) {
      PrintStream out = null;
      String logfile = getString("Logfile");
      if (!StringUtils.isNullOrEmpty(logfile)) {
        try {
          out = new PrintStream(new FileOutputStream(logfile, true), true, "UTF-8");
        } catch (IOException e) {
          throw new ServiceException("Connection2", "Cannot open the log file '" + logfile + "': " + e.getMessage(), e);
        }
      }
      logger = new Logger2(getInt("Verbosity", 1), out);
    }
    return logger;
  }

  public void log(int level, LogCategory category, String message) throws ServiceException
  {
    getLogger().log(level, category, message);
  }

  /**
   * The tables and views of the connection (the rows of SYS_TABLES, listed once per connection),
   * those of the given catalog, schema and name where these are not null.
   */
  public TableInfoList getTables(String catalog, String schema, String table) throws ServiceException
  {
    return getTables(catalog, schema, table, true);
  }

  /**
   * Runs the GET branch of a script of the catalog (a system table's .RSD) on this connection.
   *
   * @return the items the script pushed
   */
  public List<ChoiceRecord> runScript(String name, ChoiceRecord inputs) throws ServiceException
  {
    Hashtable<String, Object> properties = new Hashtable<String, Object>();
    properties.put("connection", this);
    properties.put("logger", getLogger());
    return ScriptRunner.run(CatalogSchemas.getServiceNow(this).getDefinition(name), "GET", inputs, properties);
  }

  /**
   * As getTables(catalog, schema, table), without ServiceNow's system tables (internal name
   * system_...) unless includeSystemTables.
   */
  public TableInfoList getTables(String catalog, String schema, String table, boolean includeSystemTables) throws ServiceException
  {
    List<ChoiceRecord> rows = getSession(true).getRows("sys_tables");
    if (rows == null) {
      rows = runScript("SYS_TABLES.RSD", new MapRecord());
      getSession(true).addRows("sys_tables", rows);
    }
    TableInfoList tables = new TableInfoList();
    for (ChoiceRecord row : rows) {
      List<String> attributes = new ArrayList<String>();
      for (String name : row.getNames()) {
        attributes.add(name);
        attributes.add(row.getValue(name));
      }
      TableRecord record = new TableRecord(row.getValue("TableName"), row.getValue("BaseCatalogName"), row.getValue("BaseSchemaName"),
          row.getValue("Description"), row.getValue("TableType"), null, null, attributes);
      if ((catalog == null || StringUtils.equalsIgnoreCase(catalog, record.getCatalog()))
          && (schema == null || StringUtils.equalsIgnoreCase(schema, record.getSchema()))
          && (table == null || StringUtils.equalsIgnoreCase(table, record.getName()))
          && (includeSystemTables || !StringUtils.startsWith(record.getAttribute(AbstractTableSource.INTERNAL_NAME), "system_", true))) {
        tables.add(record);
      }
    }
    return tables;
  }

  /**
   * The catalog and the schema of the connection's tables: the data source's name.
   */
  public String getCatalog()
  {
    return ConnectorConfig.dataSourceName;
  }

  public String getSchema()
  {
    return ConnectorConfig.dataSourceName;
  }

  /**
   * Refuses an operation that the connection does not allow: with Readonly set, anything that
   * writes (constraint insert, update or delete). Other kinds (select, diskio, createschema) pass.
   */
  public void checkConstraint(String kind, String operation) throws ServiceException
  {
    if (getBoolean("Readonly", false) && StringUtils.contains(new String[]{"insert", "update", "delete"}, kind, true)) {
      throw ErrorFactory.dataSourceError("The operation '{0}' is not allowed: the connection is read-only.", operation);
    }
  }

  /**
   * The extra HTTP headers (name to value) that the connection's requests carry besides their own;
   * the table is the connection's, so what is put in it holds for the later requests.
   */
  public Hashtable<String, String> getHeaders()
  {
    return headers;
  }

  /**
   * The connection's chain of request handlers, built on first use.
   */
  public synchronized RequestHandler getHandler() throws Exception
  {
    if (handler == null) {
      handler = MetaDataUtils.createChain(this, StoreMode.NONE, null);
    }
    return handler;
  }
}
