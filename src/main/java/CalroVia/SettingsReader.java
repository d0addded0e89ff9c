package CalroVia;

/**
 * Reads the sign-in settings of a SettingsSource.
 */
public class SettingsReader
{
  private final SettingsSource settings;

  public SettingsReader(SettingsSource settings)
  {
    this.settings = settings;
  }

  /**
   * The identity provider named by SSOProvider, else by AuthScheme.
   */
  public String getProviderName() throws ServiceException
  {
    return StringUtils.valueOrDefault(settings.getProperty("SSOProvider"), settings.getProperty("AuthScheme"));
  }
}
