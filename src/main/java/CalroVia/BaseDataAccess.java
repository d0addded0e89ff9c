package CalroVia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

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
    if (maxRows > 0)
    {
      stmt.setMaxRows(maxRows);
    }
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
}
