package CalroVia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The cookie side of an SSO sign-in: keeps the ServiceNow session cookies in the connection's
 * session and puts them on the request settings. When the session holds no user token yet it
 * signs in at the identity provider (IdpUtils.createAuthScheme), posts the SAMLResponse to the
 * instance (ACSUrl), keeps the session cookies that come back, and asks for the rest of the
 * sign-in flow (startSSOFlow: the user token of navpage.do).
 */
public class SsoCookieHandler
{
  private final DataConnection context;
  private final Connection2 connection;
  private final ChoiceRecord settings;

  /**
   * @param context the operation the sign-in runs for
   */
  public SsoCookieHandler(DataConnection context, Connection2 connection, ChoiceRecord settings)
  {
    this.context = context;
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
      String samlResponse = IdpUtils.createAuthScheme(connection, null).authenticate(context);
      HttpRequest request = new HttpRequest();
      request.setUrl(settings.getValue("ACSUrl") + "/navpage.do");
      request.setMethod("POST");
      request.setContentType("application/x-www-form-urlencoded");
      request.setBody("SAMLResponse=" + StringUtils.urlEncode(samlResponse));
      CookieResponse response = new CookieResponse(request);
      String content = new HttpFetcher().fetch(response);
      if (response.getCookies().isEmpty())
      {
        throw ErrorCodes.build(327685, "ServiceNow did not accept the SAMLResponse: {0}", new Object[]{content});
      }
      cookies.putAll(response.getCookies());
    }
    else
    {
      settings.setValue("startSSOFlow", "false");
    }
    for (Enumeration keys = cookies.keys(); keys.hasMoreElements(); )
    {
      String key = (String) keys.nextElement();
      String val = (String) cookies.get(key);
      settings.addValue("cookiename", key);
      settings.addValue("cookievalue", val.indexOf(";") < 0 ? val : val.substring(0, val.indexOf(";")));
    }
  }
}
