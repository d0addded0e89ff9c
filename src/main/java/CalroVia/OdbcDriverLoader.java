package CalroVia;

/**
 * The JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver) as the driver of a data access; the bridge
 * takes the ODBC URL as it is and quotes names with the data access's dialect, so neither changes
 * the loading.
 */
public class OdbcDriverLoader extends DriverLoader
{
  public static final String DRIVER_CLASS_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";

  public OdbcDriverLoader(String url, SqlDialect dialect)
  {
    setDriverClassName(DRIVER_CLASS_NAME);
  }
}
