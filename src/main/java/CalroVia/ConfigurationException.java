package CalroVia;

/**
 * An OAuth setting with a value it cannot have.
 */
public class ConfigurationException extends ServiceException
{
  public ConfigurationException(String message)
  {
    super("OAuth", message);
  }
}
