package CalroVia;

/**
 * Reads the OpenID configuration of a realm (REALM/.well-known/openid-configuration).
 */
public class OidcTokenClient
{
  private final Connection2 connection;
  private final String realmUrl;

  public OidcTokenClient(Connection2 connection, String realmUrl)
  {
    this.connection = connection;
    this.realmUrl = realmUrl;
  }

  public OidcDiscoveryInfo fetchDiscoveryInfo() throws ServiceException
  {
    HttpRequest request = new HttpRequest(null, connection.getHeaders());
    request.setUrl(realmUrl + (realmUrl.endsWith("/") ? "" : "/") + ".well-known/openid-configuration");
    CookieResponse response = new CookieResponse(request);
    String content = new HttpFetcher().fetch(response);
    JsonReader reader = new JsonReader();
    reader.load(content);
    reader.validate();
    if (response.getStatusCode() != 200 || !reader.exists("$['token_endpoint']"))
    {
      throw new ServiceException("OAuth", "No OpenID configuration at " + request.getUrl() + " (HTTP " + response.getStatusCode() + ").");
    }
    OidcDiscoveryInfo info = new OidcDiscoveryInfo();
    reader.select("$['authorization_endpoint']");
    info.authorizationEndpoint = reader.getValue();
    reader.select("$['token_endpoint']");
    info.tokenEndpoint = reader.getValue();
    return info;
  }
}
