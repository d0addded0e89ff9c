package CalroVia;

/**
 * The sign-in settings of a connection for an identity provider: a connection property, else
 * the pair of that name in SSOProperties; the user and password are SSOUser and SSOPassword,
 * else User and Password; the answer to an MFA challenge is MFAPasscode.
 */
public class ConnectionSettings
{
  private final Connection2 connection;

  public ConnectionSettings(Connection2 connection)
  {
    this.connection = connection;
  }

  public String getSetting(String name)
  {
    String value = connection.getString(name);
    if (StringUtils.isNullOrEmpty(value))
    {
      for (SsoProperty property : ConnectionHelper.parseSsoProperties(connection.getString("SSOProperties")))
      {
        if (StringUtils.equalsIgnoreCase(property.name, name))
        {
          value = property.getValue();
        }
      }
    }
    return value;
  }

  public String getUser()
  {
    return StringUtils.valueOrDefault(getSetting("SSOUser"), getSetting("User"));
  }

  public String getPassword()
  {
    return StringUtils.valueOrDefault(getSetting("SSOPassword"), getSetting("Password"));
  }

  public String getAnswer()
  {
    return getSetting("MFAPasscode");
  }
}
