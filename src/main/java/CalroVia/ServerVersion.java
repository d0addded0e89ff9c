package CalroVia;

/**
 * The version of a database server, as its DatabaseMetaData gives it (getDatabaseMajorVersion,
 * getDatabaseMinorVersion): DatabaseFlavorInfo picks the binlog-status query by it.
 */
public class ServerVersion
{
  public final int major;
  public final int minor;

  public ServerVersion(int major, int minor)
  {
    this.major = major;
    this.minor = minor;
  }
}
