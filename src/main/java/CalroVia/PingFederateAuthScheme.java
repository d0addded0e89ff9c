package CalroVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in at PingFederate: the IdP-initiated SSO page (SSOLoginUrl, for the SP connection
 * named by SSOExchangeUrl when the URL names none) shows a login form; the user's name and
 * password posted to it (pf.username, pf.pass) give the page that posts the SAMLResponse.
 */
public class PingFederateAuthScheme implements AuthScheme
{
  private final Connection2 connection;
  private final String exchangeUrl;

  public PingFederateAuthScheme(Connection2 connection, String exchangeUrl)
  {
    this.connection = connection;
    this.exchangeUrl = exchangeUrl;
  }

  @Override
  public String authenticate(DataConnection context) throws ServiceException
  {
    String loginUrl = connection.getString("SSOLoginUrl");
    if (StringUtils.isNullOrEmpty(loginUrl))
    {
      throw ErrorCodes.build(327683, "'{0}' connection property is required.", new Object[]{"SSOLoginUrl"});
    }
    if (!StringUtils.isNullOrEmpty(exchangeUrl) && !loginUrl.contains("PartnerSpId="))
    {
      loginUrl = loginUrl + (loginUrl.contains("?") ? "&" : "?") + "PartnerSpId=" + StringUtils.urlEncode(exchangeUrl);
    }
    HttpRequest request = new HttpRequest();
    request.setUrl(loginUrl);
    CookieResponse response = new CookieResponse(request);
    String form = new HttpFetcher().fetch(response);
    Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(form);
    if (!action.find())
    {
      throw ErrorCodes.build(327685, "No login form found in the PingFederate response.", new Object[0]);
    }
    HttpRequest login = new HttpRequest();
    login.setUrl(java.net.URI.create(loginUrl).resolve(action.group(1).replace("&amp;", "&")).toString());
    login.setMethod("POST");
    login.setContentType("application/x-www-form-urlencoded");
    for (java.util.Map.Entry<String, String> cookie : response.getCookies().entrySet())
    {
      String value = cookie.getValue();
      login.getCookies().put(cookie.getKey(), value.indexOf(';') < 0 ? value : value.substring(0, value.indexOf(';')));
    }
    login.setBody("pf.username=" + StringUtils.urlEncode(StringUtils.valueOrDefault(connection.getString("SSOUser"), connection.getString("User")))
        + "&pf.pass=" + StringUtils.urlEncode(StringUtils.valueOrDefault(connection.getString("SSOPassword"), connection.getString("Password")))
        + "&pf.ok=clicked");
    return IdpUtils.extractSamlResponse(new HttpFetcher().fetch(new CookieResponse(login)));
  }
}
