package CalroVia;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in through the OneLogin API: an API token from the client credentials of SSOProperties
 * (OAuthClientId, OAuthClientSecret), then a SAML assertion for the app (AppId, Subdomain) and
 * the user's name and password. The API is at SSOLoginUrl, else https://api.{Region}.onelogin.com.
 */
public class OneLoginAuthScheme implements AuthScheme
{
  private final Connection2 connection;

  public OneLoginAuthScheme(Connection2 connection)
  {
    this.connection = connection;
  }

  @Override
  public String authenticate(DataConnection context) throws ServiceException
  {
    Map<String, String> properties = new HashMap<String, String>();
    for (SsoProperty property : ConnectionHelper.parseSsoProperties(connection.getString("SSOProperties")))
    {
      properties.put(property.name.toLowerCase(), property.getValue());
    }
    for (String name : new String[]{"OAuthClientId", "OAuthClientSecret", "Subdomain", "AppId"})
    {
      if (StringUtils.isNullOrEmpty(properties.get(name.toLowerCase())))
      {
        throw ErrorCodes.build(327683, "'{0}' is required in SSOProperties for OneLogin.", new Object[]{name});
      }
    }
    String api = StringUtils.valueOrDefault(connection.getString("SSOLoginUrl"),
        "https://api." + StringUtils.valueOrDefault(properties.get("region"), "us") + ".onelogin.com");
    api = api.endsWith("/") ? api.substring(0, api.length() - 1) : api;

    HttpRequest tokenRequest = new HttpRequest();
    tokenRequest.setUrl(api + "/auth/oauth2/v2/token");
    tokenRequest.setMethod("POST");
    tokenRequest.setAuthorization("Basic " + StringUtils.base64Encode(properties.get("oauthclientid") + ":" + properties.get("oauthclientsecret")));
    tokenRequest.setBody("{\"grant_type\":\"client_credentials\"}");
    CookieResponse tokenResponse = new CookieResponse(tokenRequest);
    String content = new HttpFetcher().fetch(tokenResponse);
    String token = OAuthHelper.jsonValue(content, "access_token");
    if (tokenResponse.getStatusCode() != 200 || StringUtils.isNullOrEmpty(token))
    {
      throw ErrorCodes.build(327685, "OneLogin authentication failed: {0}", new Object[]{StringUtils.valueOrDefault(OAuthHelper.jsonValue(content, "message"), content)});
    }

    HttpRequest assertion = new HttpRequest();
    assertion.setUrl(api + "/api/2/saml_assertion");
    assertion.setMethod("POST");
    assertion.setAuthorization("Bearer " + token);
    assertion.setBody("{\"username_or_email\":\"" + StringUtils.escapeJson(StringUtils.valueOrDefault(connection.getString("SSOUser"), connection.getString("User")))
        + "\",\"password\":\"" + StringUtils.escapeJson(StringUtils.valueOrDefault(connection.getString("SSOPassword"), connection.getString("Password")))
        + "\",\"app_id\":\"" + properties.get("appid") + "\",\"subdomain\":\"" + properties.get("subdomain") + "\"}");
    CookieResponse response = new CookieResponse(assertion);
    content = new HttpFetcher().fetch(response);
    String saml = OAuthHelper.jsonValue(content, "data");
    if (response.getStatusCode() != 200 || StringUtils.isNullOrEmpty(saml))
    {
      throw ErrorCodes.build(327685, "OneLogin authentication failed: {0}", new Object[]{StringUtils.valueOrDefault(OAuthHelper.jsonValue(content, "message"), content)});
    }
    return saml;
  }
}
