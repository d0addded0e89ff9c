package CalroVia;

import java.util.Hashtable;

/**
 * The cookie side of an SSO sign-in: keeps the ServiceNow session cookies in the connection's
 * session, and asks for the sign-in flow (startSSOFlow) when the session holds no user token yet.
 */
public class SsoCookieHandler
{
  private final Connection2 connection;
  private final ChoiceRecord settings;

  /**
   * @param context the operation the sign-in runs for
   */
  public SsoCookieHandler(DataConnection context, Connection2 connection, ChoiceRecord settings)
  {
    this.connection = connection;
    this.settings = settings;
  }

  public void authenticate() throws ServiceException
  {
    Session session = connection.getSession();
    Hashtable cookies = (Hashtable) MetaDataUtils.getStoredValue(session, "Cookies");
    if (cookies == null)
    {
      cookies = new Hashtable();
      MetaDataUtils.setStoredValue(session, "Cookies", cookies);
    }
    String token = (String) MetaDataUtils.getStoredValue(session, "X-UserToken");
    if (StringUtils.isBlank(token) || cookies.isEmpty())
    {
      settings.setValue("startSSOFlow", "true");
    }
    else
    {
      settings.setValue("startSSOFlow", "false");
    }
  }
}
