package CalroVia;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Loads a java.sql.Driver by its class name and connects through it.
 */
public class DriverLoader
{
  private String driverClassName;
  private Driver driver;

  /**
   * The loader of the driver class, which is loaded here: a missing class fails at once.
   */
  public static DriverLoader forClassName(String driverClassName) throws Exception
  {
    DriverLoader loader = new DriverLoader();
    loader.setDriverClassName(driverClassName);
    loader.getDriver();
    return loader;
  }

  public void setDriverClassName(String driverClassName)
  {
    this.driverClassName = driverClassName;
    this.driver = null;
  }

  public String getDriverClassName()
  {
    return driverClassName;
  }

  /** The driver, made from its class on first use. */
  public synchronized Driver getDriver() throws Exception
  {
    if (driver == null)
    {
      Class<?> type = Class.forName(getDriverClassName(), true, DriverLoader.class.getClassLoader());
      driver = (Driver) type.getDeclaredConstructor().newInstance();
    }
    return driver;
  }

  /**
   * Connects to the URL with the given properties (user, password, ...).
   */
  public Connection connect(String url, Map<String, String> props) throws Exception
  {
    Properties info = new Properties();
    if (props != null)
    {
      info.putAll(props);
    }
    Connection connection = getDriver().connect(url, info);
    if (connection == null)
    {
      throw new SQLException("The driver " + getDriverClassName() + " does not take the URL " + url + ".");
    }
    return connection;
  }
}
