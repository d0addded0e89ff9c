package CalroVia;

/**
 * A JDBC driver the engine knows by its class name, with the SQL dialect of its database; a
 * DriverLoader of that class.
 */
public abstract class JdbcDriverDefinition extends DriverLoader
{
  /** A new loader of the driver. */
  public abstract DriverLoader createDriver();

  /** The SQL dialect of the driver's database. */
  public abstract SqlVisitor getDialect();
}
