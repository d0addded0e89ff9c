package CalroVia;

/**
 * Sign-in at Okta: the user's name and password go to the Authentication API (/api/v1/authn
 * of the SSOLoginUrl's host) for a session token, and the ServiceNow app's embed link
 * (SSOLoginUrl) opened with that token gives the page that posts the SAMLResponse.
 */
public class OktaAuthScheme implements AuthScheme
{
  private final Connection2 connection;

  public OktaAuthScheme(Connection2 connection)
  {
    this.connection = connection;
  }

  @Override
  public String authenticate(DataConnection context) throws ServiceException
  {
    String loginUrl = connection.getString("SSOLoginUrl");
    if (StringUtils.isNullOrEmpty(loginUrl))
    {
      throw ErrorCodes.build(327683, "'{0}' connection property is required.", new Object[]{"SSOLoginUrl"});
    }
    java.net.URI uri = java.net.URI.create(loginUrl);
    HttpRequest request = new HttpRequest();
    request.setUrl(uri.getScheme() + "://" + uri.getRawAuthority() + "/api/v1/authn");
    request.setMethod("POST");
    request.setContentType("application/json");
    request.setBody("{\"username\":\"" + StringUtils.escapeJson(StringUtils.valueOrDefault(connection.getString("SSOUser"), connection.getString("User")))
        + "\",\"password\":\"" + StringUtils.escapeJson(StringUtils.valueOrDefault(connection.getString("SSOPassword"), connection.getString("Password"))) + "\"}");
    CookieResponse response = new CookieResponse(request);
    String content = new HttpFetcher().fetch(response);
    String sessionToken = OAuthHelper.jsonValue(content, "sessionToken");
    if (response.getStatusCode() != 200 || StringUtils.isNullOrEmpty(sessionToken))
    {
      throw ErrorCodes.build(327685, "Okta authentication failed: {0}", new Object[]{StringUtils.valueOrDefault(OAuthHelper.jsonValue(content, "errorSummary"), content)});
    }
    HttpRequest page = new HttpRequest();
    page.setUrl(loginUrl + (loginUrl.contains("?") ? "&" : "?") + "onetimetoken=" + StringUtils.urlEncode(sessionToken));
    return IdpUtils.extractSamlResponse(new HttpFetcher().fetch(new CookieResponse(page)));
  }
}
