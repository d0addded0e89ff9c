package CalroVia;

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
}
