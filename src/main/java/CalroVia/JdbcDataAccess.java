package CalroVia;

import java.util.HashMap;

/**
 * The data access of a database reached through a given JDBC driver: the provider classes
 * that use an outside driver hand their connection and statements to one (setDelegate).
 */
public class JdbcDataAccess extends BaseDataAccess
{
  private final String name;
  private final DriverLoader driverLoader;
  private MetadataProvider metadataProvider;

  public JdbcDataAccess(Connection2 connection, String name, DriverLoader driverLoader)
  {
    super(connection);
    this.name = name;
    this.driverLoader = driverLoader;
  }

  @Override
  public String getProviderName()
  {
    return name;
  }

  @Override
  protected DriverLoader loadDriver(String urlSchema, String connectionString, HashMap<String, String> props) throws Exception
  {
    return driverLoader;
  }

  @Override
  protected synchronized MetadataProvider getMetadataProvider()
  {
    if (metadataProvider == null)
    {
      metadataProvider = new MetadataProvider(this, true, true);
    }
    return metadataProvider;
  }
}
