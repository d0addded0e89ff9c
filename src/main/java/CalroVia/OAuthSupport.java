package CalroVia;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The OAuth 2.0 exchanges of the OAuth operations and of the connection's OAuth sign-in: the
 * authorization URL (with a PKCE challenge when the settings hold a code verifier), and the
 * token request of the settings' grant (CODE, PASSWORD, CLIENT, REFRESH, or a JWT bearer
 * assertion when useJwt is set). The auth mode (1 APP, 0 WEB) cannot open a browser here:
 * both give the authorization URL to sign in at when a code is needed.
 */
public class OAuthSupport
{
  /** GetOAuthAuthorizationURL: outputs the URL the user signs in at. */
  public static void applySettings(OAuthSettings settings, DataConnection context, boolean launchBrowser) throws ServiceException
  {
    context.setOutputValue("URL", authorizationUrl(settings));
    context.commit();
  }

  /** Gets the token and outputs OAuthAccessToken, OAuthRefreshToken and ExpiresIn. */
  public static void authenticate(OAuthSettings settings, DataConnection context, boolean useParams, int authMode) throws ServiceException
  {
    obtainToken(settings, context, useParams, authMode);
    context.setOutputValue("OAuthAccessToken", settings.getToken());
    context.setOutputValue("OAuthRefreshToken", settings.getRefreshToken());
    context.setOutputValue("ExpiresIn", settings.getTokenExpiryTime() == 0 ? "" : Math.round((settings.getTokenExpiryTime() - System.currentTimeMillis()) / 1000.0) + "");
    context.commit();
  }

  /** Gets the token of the settings' grant; a code grant without a verifier names the URL to sign in at. */
  public static void obtainToken(OAuthSettings settings, DataConnection context, boolean useParams, int authMode) throws ServiceException
  {
    if (!settings.isUseJwt() && isGrant(settings, "CODE", "authorization_code") && StringUtils.isNullOrEmpty(settings.getVerifier()))
    {
      throw ErrorFactory.oauthError("OAuthVerifier is required: sign in at {0} and set OAuthVerifier to the code it returns.", authorizationUrl(settings));
    }
    requestToken(settings, context, useParams);
  }

  public static String authorizationUrl(OAuthSettings settings) throws ServiceException
  {
    String url = settings.getAuthorizeUrl() + (settings.getAuthorizeUrl().contains("?") ? "&" : "?") + "response_type=code&client_id="
        + StringUtils.urlEncode(settings.getClientId()) + "&redirect_uri=" + StringUtils.urlEncode(settings.getCallbackUrl());
    if (!StringUtils.isNullOrEmpty(settings.getScope()))
    {
      url += "&scope=" + StringUtils.urlEncode(settings.getScope());
    }
    if (settings.getParams() != null && settings.getParams().get("state") != null)
    {
      url += "&state=" + StringUtils.urlEncode(String.valueOf(settings.getParams().get("state")));
    }
    if (!StringUtils.isNullOrEmpty(settings.getCodeVerifier()))
    {
      url += "&code_challenge=" + PkceUtil.computeChallenge(settings) + "&code_challenge_method=" + PkceUtil.challengeMethod(settings);
    }
    return url;
  }

  /**
   * Posts the grant of the settings to the access token URL (with the settings' params when
   * useParams) and keeps the answer in the settings: the token, the refresh token, the expiry,
   * the HTTP status and the id_token (in the params).
   */
  public static void requestToken(OAuthSettings settings, DataConnection context, boolean useParams) throws ServiceException
  {
    StringBuilder body = new StringBuilder();
    if (settings.isUseJwt())
    {
      param(body, "grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
      param(body, "assertion", createJwt(settings));
    }
    else if (isGrant(settings, "PASSWORD", "password"))
    {
      param(body, "grant_type", "password");
      param(body, "username", settings.getUser());
      param(body, "password", settings.getPassword());
    }
    else if (isGrant(settings, "CLIENT", "client_credentials"))
    {
      param(body, "grant_type", "client_credentials");
    }
    else if (isGrant(settings, "REFRESH", "refresh_token"))
    {
      param(body, "grant_type", "refresh_token");
      param(body, "refresh_token", settings.getRefreshToken());
    }
    else
    {
      param(body, "grant_type", "authorization_code");
      param(body, "code", settings.getVerifier());
      param(body, "redirect_uri", settings.getCallbackUrl());
      if (!StringUtils.isNullOrEmpty(settings.getCodeVerifier()))
      {
        param(body, "code_verifier", settings.getCodeVerifier());
      }
    }
    param(body, "client_id", settings.getClientId());
    param(body, "client_secret", settings.getClientSecret());
    if (useParams && settings.getParams() != null)
    {
      for (Object entry : settings.getParams().entrySet())
      {
        Map.Entry e = (Map.Entry) entry;
        if (!"state".equals(e.getKey()))
        {
          param(body, String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
      }
    }

    HttpRequest request = new HttpRequest();
    request.setUrl(settings.getAccessTokenUrl());
    request.setMethod("POST");
    request.setContentType("application/x-www-form-urlencoded");
    request.setBody(body.toString());
    CookieResponse response = new CookieResponse(request);
    String content = new HttpFetcher().fetch(response);
    settings.setResponseStatus(response.getStatusCode());
    settings.setAccessTokenResponse(content);
    JsonReader reader = new JsonReader();
    reader.setLenient(true);
    reader.load(content);
    String token = value(reader, "access_token");
    if (response.getStatusCode() != 200 || StringUtils.isNullOrEmpty(token))
    {
      throw ErrorFactory.oauthError("Failed to get the OAuth access token: {0} ({1})",
          StringUtils.valueOrDefault(value(reader, "error_description"), content), value(reader, "error"));
    }
    settings.setToken(token);
    if (!StringUtils.isNullOrEmpty(value(reader, "refresh_token")))
    {
      settings.setRefreshToken(value(reader, "refresh_token"));
    }
    String expiresIn = value(reader, "expires_in");
    settings.setTokenExpiryTime(StringUtils.isNullOrEmpty(expiresIn) ? 0 : System.currentTimeMillis() + (long) (Double.parseDouble(expiresIn) * 1000));
    if (settings.getParams() != null && !StringUtils.isNullOrEmpty(value(reader, "id_token")))
    {
      settings.getParams().put("id_token", value(reader, "id_token"));
    }
  }

  private static boolean isGrant(OAuthSettings settings, String name, String wireName)
  {
    return StringUtils.equalsIgnoreCase(settings.getGrantType(), name) || StringUtils.equalsIgnoreCase(settings.getGrantType(), wireName)
        || (name.equals("REFRESH") && StringUtils.equalsIgnoreCase(settings.getGrantType(), "refresh"));
  }

  private static String value(JsonReader reader, String name)
  {
    String path = "$['" + name + "']";
    if (!reader.exists(path))
    {
      return null;
    }
    reader.select(path);
    return reader.getValue();
  }

  private static void param(StringBuilder body, String name, String value)
  {
    body.append(body.length() == 0 ? "" : "&").append(name).append('=').append(StringUtils.urlEncode(value == null ? "" : value));
  }

  /**
   * A JWT for the jwt-bearer grant: issued by the JWT issuer (else the client id) for the JWT
   * subject, with the extra claims, signed RS256 with the private key of the certificate store
   * (the entry the cert subject names, else the first key).
   */
  static String createJwt(OAuthSettings settings) throws ServiceException
  {
    try
    {
      char[] password = StringUtils.valueOrDefault(settings.getJwtCertStorePassword(), "").toCharArray();
      KeyStore store = KeyStore.getInstance(new File(settings.getJwtCertStore()), password);
      PrivateKey key = null;
      String subject = settings.getJwtCertSubject();
      for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements() && key == null; )
      {
        String alias = aliases.nextElement();
        if (store.isKeyEntry(alias) && (StringUtils.isNullOrEmpty(subject) || subject.equals("*") || alias.equalsIgnoreCase(subject)
            || ((java.security.cert.X509Certificate) store.getCertificate(alias)).getSubjectX500Principal().getName().contains(subject)))
        {
          key = (PrivateKey) store.getKey(alias, password);
        }
      }
      if (key == null)
      {
        throw ErrorFactory.oauthError("No private key for the subject '{0}' in the certificate store {1}.", subject, settings.getJwtCertStore());
      }
      settings.setSigningKeyStore(new SigningKeyStore(key));
      long now = System.currentTimeMillis() / 1000;
      StringBuilder claims = new StringBuilder("{\"iss\":\"" + StringUtils.valueOrDefault(settings.getJwtIssuer(), settings.getClientId())
          + "\",\"sub\":\"" + settings.getJwtSubject() + "\",\"aud\":\"" + StringUtils.valueOrDefault(settings.getJwtAudience(), settings.getClientId())
          + "\",\"iat\":" + now + ",\"exp\":" + (now + settings.getJwtValidityTime()));
      Hashtable extra = settings.getExtraClaimParams();
      if (extra != null)
      {
        for (Object name : extra.keySet())
        {
          claims.append(",\"").append(name).append("\":\"").append(extra.get(name)).append('"');
        }
      }
      String content = StringUtils.encodeBase64Url(StringUtils.getBytes("{\"alg\":\"RS256\",\"typ\":\"JWT\"}")) + "."
          + StringUtils.encodeBase64Url(StringUtils.getBytes(claims.append('}').toString()));
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(settings.getSigningKeyStore().getKey());
      signature.update(StringUtils.getBytes(content));
      return content + "." + StringUtils.encodeBase64Url(signature.sign());
    }
    catch (IOException | java.security.GeneralSecurityException e)
    {
      throw ErrorFactory.oauthError("Could not sign the JWT with the certificate store {0}: {1}", settings.getJwtCertStore(), e.getMessage());
    }
  }
}
