package CalroVia;

/**
 * The base of the configuration classes: the source a configuration was read from.
 */
public class ConfigBase
{
  protected ConfigSource source;

  public ConfigBase(ConfigSource source)
  {
    this.source = source;
  }
}
