package CalroVia;

/**
 * Sign-in at ADFS by forms authentication: the user's name and password are posted to the
 * IdP-initiated sign-on page (SSOLoginUrl), which answers with the page that posts the
 * SAMLResponse.
 */
public class AdfsAuthScheme implements AuthScheme
{
  private final Connection2 connection;
  private final String originalResponse;

  /**
   * @param originalResponse a page ADFS already sent that may hold the SAMLResponse (null: none)
   */
  public AdfsAuthScheme(Connection2 connection, String originalResponse)
  {
    this.connection = connection;
    this.originalResponse = originalResponse;
  }

  @Override
  public String authenticate(DataConnection context) throws ServiceException
  {
    if (!StringUtils.isNullOrEmpty(originalResponse) && originalResponse.contains("SAMLResponse"))
    {
      return IdpUtils.extractSamlResponse(originalResponse);
    }
    String loginUrl = connection.getString("SSOLoginUrl");
    if (StringUtils.isNullOrEmpty(loginUrl))
    {
      throw ErrorCodes.build(327683, "'{0}' connection property is required.", new Object[]{"SSOLoginUrl"});
    }
    HttpRequest request = new HttpRequest();
    request.setUrl(loginUrl);
    request.setMethod("POST");
    request.setContentType("application/x-www-form-urlencoded");
    request.setBody("UserName=" + StringUtils.urlEncode(StringUtils.valueOrDefault(connection.getString("SSOUser"), connection.getString("User")))
        + "&Password=" + StringUtils.urlEncode(StringUtils.valueOrDefault(connection.getString("SSOPassword"), connection.getString("Password")))
        + "&AuthMethod=FormsAuthentication");
    return IdpUtils.extractSamlResponse(new HttpFetcher().fetch(new CookieResponse(request)));
  }
}
