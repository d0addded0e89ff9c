package CalroVia;

/**
 * The connection's properties as a SettingsSource.
 */
public class ConnectionSettings4 implements SettingsSource
{
  private final Connection2 connection;

  public ConnectionSettings4(Connection2 connection)
  {
    this.connection = connection;
  }

  @Override
  public String getProperty(String name)
  {
    return connection.getString(name);
  }
}
