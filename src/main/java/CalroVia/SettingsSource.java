package CalroVia;

/**
 * Where settings are read from by name.
 */
public interface SettingsSource
{
  public String getProperty(String name) throws ServiceException;
}
