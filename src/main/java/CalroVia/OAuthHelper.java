package CalroVia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Puts the OAuth connection properties into the settings of a request, under the names the
 * OAuth code reads them by (client_id, client_secret, token, refresh_token, jwt_...).
 */
public class OAuthHelper
{
  private static final String[][] SETTINGS = {
    {"OAuthClientId", "client_id"},
    {"OAuthClientSecret", "client_secret"},
    {"OAuthAccessToken", "token"},
    {"OAuthRefreshToken", "refresh_token"},
    {"OAuthVerifier", "verifier"},
    {"CallbackURL", "callback_url"},
    {"Scope", "scope"},
    {"OAuthJWTCert", "jwt_cert_store"},
    {"OAuthJWTCertType", "jwt_cert_store_type"},
    {"OAuthJWTCertPassword", "jwt_cert_store_password"},
    {"OAuthJWTCertSubject", "jwt_cert_subject"},
    {"OAuthJWTIssuer", "jwt_issuer"},
    {"OAuthJWTSubject", "jwt_subject"},
    {"OAuthJWTValidityTime", "jwt_validity_time"},
  };

  /**
   * @param clientId the client id to use when the connection sets none (null: none)
   * @param clientSecret the client secret to use when the connection sets none (null: none)
   */
  public static void configure(Connection2 connection, ChoiceRecord settings, String clientId, String clientSecret) throws ServiceException
  {
    for (String[] setting : SETTINGS)
    {
      String value = StringUtils.valueOrDefault(settings.getValue(setting[0]), connection.getString(setting[0])); // a procedure's input first
      if (!StringUtils.isNullOrEmpty(value))
      {
        settings.setValue(setting[1], value);
      }
    }
    if (StringUtils.isNullOrEmpty(settings.getValue("client_id")) && clientId != null)
    {
      settings.setValue("client_id", clientId);
    }
    if (StringUtils.isNullOrEmpty(settings.getValue("client_secret")) && clientSecret != null)
    {
      settings.setValue("client_secret", clientSecret);
    }
  }

  /**
   * Puts the access token of the connection into the settings ("token"), getting it first when
   * the connection holds none that is still valid: from the file its AuthTypeRegistry entry names
   * (OAuthSettingsLocation), by refreshing it
   * (InitiateOAuth REFRESH or GETANDREFRESH), or from the token endpoint by the grant of the
   * scheme (password, a JWT, or the code of OAuthVerifier with its PKCE verifier).
   */
  public static void authorize(Connection2 connection, ChoiceRecord settings) throws ServiceException
  {
    if (StringUtils.contains(new String[]{"GetOAuthAccessToken", "GetOAuthAuthorizationURL", "RefreshOAuthAccessToken"}, settings.getValue("operationname"), true)) return; // they get the token
    OAuthSettings oauth = OAuthSettings.fromRequest(settings);
    String initiate = StringUtils.valueOrDefault(connection.getString("InitiateOAuth"), "OFF");
    Session session = connection.getSession();
    String token = (String) MetaDataUtils.getStoredValue(session, "OAuthAccessToken");
    Long expiresAt = (Long) MetaDataUtils.getStoredValue(session, "OAuthTokenExpiresAt");
    String refreshToken = StringUtils.valueOrDefault((String) MetaDataUtils.getStoredValue(session, "OAuthRefreshToken"), oauth.getRefreshToken());
    AuthSchemeInfo scheme = AuthTypeRegistry.create().addOAuthTypes().getTypes().get(StringUtils.normalize(settings.getValue("authscheme")));
    String location = StringUtils.equalsIgnoreCase(initiate, "OFF") ? "" : StringUtils.valueOrDefault(connection.getString(scheme.getLocation()), "");
    Properties saved = load(location);
    if (StringUtils.isNullOrEmpty(token))
    {
      token = saved.getProperty("OAuthAccessToken", oauth.getToken());
      refreshToken = saved.getProperty("OAuthRefreshToken", refreshToken);
      expiresAt = expiry(saved.getProperty("OAuthTokenTimestamp", connection.getString("OAuthTokenTimestamp")),
          saved.getProperty("OAuthExpiresIn", connection.getString("OAuthExpiresIn")));
    }
    if (!StringUtils.isNullOrEmpty(token) && (expiresAt == null || expiresAt > System.currentTimeMillis()))
    {
      settings.setValue("token", token);
      return;
    }

    if (!StringUtils.isNullOrEmpty(token) && !StringUtils.isNullOrEmpty(refreshToken) && !StringUtils.equalsIgnoreCase(initiate, "OFF"))
    {
      oauth.setGrantType("REFRESH");
      oauth.setRefreshToken(refreshToken);
    }
    else if (!scheme.isInteractive() && !StringUtils.equalsIgnoreCase(oauth.getGrantType(), "password"))
    {
      oauth.setUseJwt(true);
      oauth.getExtraClaimParams().put(StringUtils.valueOrDefault(settings.getValue("JTIClaimName"), "jti"), UUID.randomUUID().toString());
    }
    else if (scheme.isInteractive())
    {
      // PKCE: the verifier of the challenge in the authorization URL is kept for the code's exchange
      oauth.setCodeVerifier(saved.getProperty("OAuthCodeVerifier", PkceUtil.generateVerifier(false)));
      oauth.setHashAlgorithm(1);
      if (StringUtils.isNullOrEmpty(oauth.getVerifier()))
      {
        saved.setProperty("OAuthCodeVerifier", oauth.getCodeVerifier());
        save(location, saved);
      }
    }
    OAuthSupport.obtainToken(oauth, null, false, 0);
    token = oauth.getToken();
    refreshToken = oauth.getRefreshToken();
    String timestamp = System.currentTimeMillis() + "";
    String expiresIn = oauth.getTokenExpiryTime() == 0 ? "" : ((oauth.getTokenExpiryTime() - Long.parseLong(timestamp)) / 1000) + "";
    MetaDataUtils.setStoredValue(session, "OAuthAccessToken", token);
    MetaDataUtils.setStoredValue(session, "OAuthRefreshToken", refreshToken);
    MetaDataUtils.setStoredValue(session, "OAuthTokenExpiresAt", expiry(timestamp, expiresIn));
    saved.setProperty("OAuthAccessToken", token);
    saved.setProperty("OAuthRefreshToken", StringUtils.valueOrDefault(refreshToken, ""));
    saved.setProperty("OAuthTokenTimestamp", timestamp);
    saved.setProperty("OAuthExpiresIn", expiresIn);
    saved.remove("OAuthCodeVerifier");
    save(location, saved);
    settings.setValue("token", token);
  }

  /** The time a token given at timestamp (ms) for expiresIn seconds runs out; null: never known. */
  private static Long expiry(String timestamp, String expiresIn)
  {
    if (StringUtils.isNullOrEmpty(timestamp) || StringUtils.isNullOrEmpty(expiresIn))
    {
      return null;
    }
    return Long.parseLong(timestamp.trim()) + Long.parseLong(expiresIn.trim()) * 1000;
  }

  /** A top-level value of a JSON object as text; null when it is not there. */
  static String jsonValue(String json, String name)
  {
    JsonReader reader = new JsonReader();
    reader.setLenient(true);
    reader.load(json);
    if (!reader.exists("$['" + name + "']"))
    {
      return null;
    }
    reader.select("$['" + name + "']");
    return reader.getValue();
  }

  private static Properties load(String location) throws ServiceException
  {
    Properties saved = new Properties();
    if (!StringUtils.isNullOrEmpty(location) && new File(location).isFile())
    {
      try (InputStream in = new FileInputStream(location))
      {
        saved.load(in);
      }
      catch (IOException e)
      {
        throw new ServiceException(null, "Could not read the OAuth settings from " + location + ": " + e.getMessage(), e);
      }
    }
    return saved;
  }

  private static void save(String location, Properties saved) throws ServiceException
  {
    if (StringUtils.isNullOrEmpty(location))
    {
      return;
    }
    File file = new File(location);
    if (file.getParentFile() != null)
    {
      file.getParentFile().mkdirs();
    }
    try (OutputStream out = new FileOutputStream(file))
    {
      saved.store(out, "OAuth settings");
    }
    catch (IOException e)
    {
      throw new ServiceException(null, "Could not write the OAuth settings to " + location + ": " + e.getMessage(), e);
    }
  }
}
