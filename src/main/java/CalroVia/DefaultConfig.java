package CalroVia;

/**
 * <p>
 * The defaults configuration class. Extends {@link ConfigBase}.
 * </p>
 */

public class DefaultConfig
extends    ConfigBase
{
  /**
   * Creates a new DefaultConfig.
   */
  public DefaultConfig()
  {
    // The base class receives a null source.
    this(null);
  }

  /**
   * Creates a new DefaultConfig.
   * 
   * @param header the configuration source passed to the base class.
   */
  public DefaultConfig(ConfigSource header)
  {
    super(header);
  }
}
