package CalroVia;

/**
 * The settings of this process (the JVM's system properties, e.g. java -DUseOAuth=true),
 * which hold for every connection; names are ConfigKeys.
 */
public class Settings
{
  public static final Settings current = new Settings();

  /** The value of the setting, or null when it is not set. */
  public String get(String name)
  {
    return System.getProperty(name);
  }
}
