package CalroVia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
      String value = connection.getString(setting[0]);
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
   * the connection holds none that is still valid: from OAuthSettingsLocation, by refreshing it
   * (InitiateOAuth REFRESH or GETANDREFRESH), or from the token endpoint by the grant of the
   * scheme (password, a JWT, or the code of OAuthVerifier with its PKCE verifier).
   */
  public static void authorize(Connection2 connection, ChoiceRecord settings) throws ServiceException
  {
    OAuthSettings oauth = OAuthSettings.fromRequest(settings);
    String initiate = StringUtils.valueOrDefault(connection.getString("InitiateOAuth"), "OFF");
    Session session = connection.getSession();
    String token = (String) MetaDataUtils.getStoredValue(session, "OAuthAccessToken");
    Long expiresAt = (Long) MetaDataUtils.getStoredValue(session, "OAuthTokenExpiresAt");
    String refreshToken = StringUtils.valueOrDefault((String) MetaDataUtils.getStoredValue(session, "OAuthRefreshToken"), oauth.getRefreshToken());
    String location = StringUtils.equalsIgnoreCase(initiate, "OFF") ? "" : StringUtils.valueOrDefault(connection.getString("OAuthSettingsLocation"), "");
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

    StringBuilder body = new StringBuilder();
    if (!StringUtils.isNullOrEmpty(token) && !StringUtils.isNullOrEmpty(refreshToken) && !StringUtils.equalsIgnoreCase(initiate, "OFF"))
    {
      param(body, "grant_type", "refresh_token");
      param(body, "refresh_token", refreshToken);
    }
    else if (StringUtils.equalsIgnoreCase(oauth.getGrantType(), "password"))
    {
      param(body, "grant_type", "password");
      param(body, "username", oauth.getUser());
      param(body, "password", oauth.getPassword());
    }
    else if (StringUtils.equalsIgnoreCase(settings.getValue("authscheme"), "OAuthJWT"))
    {
      param(body, "grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
      param(body, "assertion", createJwt(oauth, settings.getValue("JTIClaimName")));
    }
    else if (StringUtils.isNullOrEmpty(oauth.getVerifier()))
    {
      // the user signs in at the authorization URL; its code comes back as OAuthVerifier
      oauth.setNonce(PkceUtil.generateVerifier(false));
      oauth.setHashAlgorithm(1);
      saved.setProperty("OAuthCodeVerifier", oauth.getNonce());
      save(location, saved);
      String url = oauth.getAuthorizeUrl() + "?response_type=code&client_id=" + StringUtils.urlEncode(oauth.getClientId())
          + "&redirect_uri=" + StringUtils.urlEncode(oauth.getCallbackUrl())
          + "&code_challenge=" + PkceUtil.computeChallenge(oauth) + "&code_challenge_method=" + PkceUtil.challengeMethod(oauth);
      throw ErrorFactory.oauthError("OAuthVerifier is required: sign in at {0} and set OAuthVerifier to the code it returns.", url);
    }
    else
    {
      param(body, "grant_type", "authorization_code");
      param(body, "code", oauth.getVerifier());
      param(body, "redirect_uri", oauth.getCallbackUrl());
      param(body, "code_verifier", saved.getProperty("OAuthCodeVerifier", ""));
    }
    param(body, "client_id", oauth.getClientId());
    param(body, "client_secret", oauth.getClientSecret());

    HttpRequest request = new HttpRequest();
    request.setUrl(oauth.getAccessTokenUrl());
    request.setMethod("POST");
    request.setContentType("application/x-www-form-urlencoded");
    request.setBody(body.toString());
    CookieResponse response = new CookieResponse(request);
    String content = new HttpFetcher().fetch(response);
    if (response.getStatusCode() != 200 || StringUtils.isNullOrEmpty(jsonValue(content, "access_token")))
    {
      throw ErrorFactory.oauthError("Failed to get the OAuth access token: {0} ({1})",
          StringUtils.valueOrDefault(jsonValue(content, "error_description"), content), jsonValue(content, "error"));
    }
    token = jsonValue(content, "access_token");
    refreshToken = StringUtils.valueOrDefault(jsonValue(content, "refresh_token"), refreshToken);
    String expiresIn = StringUtils.valueOrDefault(jsonValue(content, "expires_in"), "");
    String timestamp = System.currentTimeMillis() + "";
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

  private static void param(StringBuilder body, String name, String value)
  {
    body.append(body.length() == 0 ? "" : "&").append(name).append('=').append(StringUtils.urlEncode(value == null ? "" : value));
  }

  /** A top-level string or number of a JSON object; null when it is not there. */
  private static String jsonValue(String json, String name)
  {
    Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-0-9.]+))").matcher(json == null ? "" : json);
    if (!m.find())
    {
      return null;
    }
    return m.group(1) != null ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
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

  /**
   * A JWT for the jwt-bearer grant: issued by OAuthJWTIssuer (else the client id) for
   * OAuthJWTSubject, signed RS256 with the private key of the certificate store OAuthJWTCert
   * (the entry OAuthJWTCertSubject names, else the first key).
   */
  private static String createJwt(OAuthSettings oauth, String jtiClaimName) throws ServiceException
  {
    try
    {
      char[] password = StringUtils.valueOrDefault(oauth.getJwtCertStorePassword(), "").toCharArray();
      KeyStore store = KeyStore.getInstance(new File(oauth.getJwtCertStore()), password);
      PrivateKey key = null;
      for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements() && key == null; )
      {
        String alias = aliases.nextElement();
        String subject = oauth.getJwtCertSubject();
        if (store.isKeyEntry(alias) && (StringUtils.isNullOrEmpty(subject) || subject.equals("*") || alias.equalsIgnoreCase(subject)
            || ((java.security.cert.X509Certificate) store.getCertificate(alias)).getSubjectX500Principal().getName().contains(subject)))
        {
          key = (PrivateKey) store.getKey(alias, password);
        }
      }
      if (key == null)
      {
        throw ErrorFactory.oauthError("No private key for the subject '{0}' in the certificate store {1}.", oauth.getJwtCertSubject(), oauth.getJwtCertStore());
      }
      oauth.setSigningKeyStore(new SigningKeyStore(key));
      long now = System.currentTimeMillis() / 1000;
      String issuer = StringUtils.valueOrDefault(oauth.getJwtIssuer(), oauth.getClientId());
      String claims = "{\"iss\":\"" + issuer + "\",\"sub\":\"" + oauth.getJwtSubject() + "\",\"aud\":\""
          + StringUtils.valueOrDefault(oauth.getJwtAudience(), oauth.getClientId()) + "\",\"iat\":" + now + ",\"exp\":"
          + (now + oauth.getJwtValidityTime()) + ",\"" + StringUtils.valueOrDefault(jtiClaimName, "jti") + "\":\"" + UUID.randomUUID() + "\"}";
      String content = StringUtils.encodeBase64Url(StringUtils.getBytes("{\"alg\":\"RS256\",\"typ\":\"JWT\"}")) + "."
          + StringUtils.encodeBase64Url(StringUtils.getBytes(claims));
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(oauth.getSigningKeyStore().getKey());
      signature.update(StringUtils.getBytes(content));
      return content + "." + StringUtils.encodeBase64Url(signature.sign());
    }
    catch (IOException | java.security.GeneralSecurityException e)
    {
      throw ErrorFactory.oauthError("Could not sign the JWT with the certificate store {0}: {1}", oauth.getJwtCertStore(), e.getMessage());
    }
  }
}
