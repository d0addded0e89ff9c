package CalroVia;

/**
 * One configuration setting asked of a provider: "Name" reads the setting, "Name=Value" sets it.
 */
public class ConfigProperties
{
  private final String name;
  private final String value;

  public ConfigProperties(String setting)
  {
    int equals = setting.indexOf('=');
    name = (equals < 0 ? setting : setting.substring(0, equals)).trim();
    value = equals < 0 ? null : setting.substring(equals + 1);
  }

  /** Whether the setting is the one of that name (in any case). */
  public boolean matches(String name)
  {
    return this.name.equalsIgnoreCase(name);
  }

  /** Whether the setting is read rather than set. */
  public boolean isGet()
  {
    return value == null;
  }

  public String getValue()
  {
    return value;
  }

  String getName()
  {
    return name;
  }
}
