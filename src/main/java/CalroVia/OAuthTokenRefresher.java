/*
 * Refreshes an OAuth token against a Keycloak realm and returns the new tokens as output values.
 * It finds the token endpoint, fills OAuth settings with client credentials and a refresh grant,
 * and requests the token. It then checks the required tokens and publishes them, with the
 * remaining lifetime, before committing.
 */
package CalroVia;

public class OAuthTokenRefresher implements AuthConfigurer {
    public static final String OIDC_FLOW_SETTING = "UseOidcFlow";
    
    @Override
    public void execute(final DataConnection selectStatement) throws ServiceException {
        final Connection2 connection = (Connection2)selectStatement.getProperty("connection");
        final String realmUrl = connection.getString("KeycloakRealmURL");
        // A realm URL is mandatory; without it the call fails with OAuth error 327683.
        if (StringUtils.isNullOrEmpty(realmUrl)) {
            throw ErrorFactory2.create(new ErrorInfo(ErrorCategory.OAUTH, 327683, "KeycloakRealmURL"));
        }
        final boolean useOidcFlow = StringUtils.toBoolean(selectStatement.getInputValue("UseOidcFlow"), false);
        connection.log(3, LogCategory.OAUTH, "(RefreshOAuthAccessToken) Using OIDC Flow: " + StringUtils.booleanToString(useOidcFlow));
        final String clientId = connection.getString("oauthclientid");
        final String clientSecret = connection.getString("oauthclientsecret");
        String tokenUrl = null;
        final OidcTokenClient oidcTokenClient = new OidcTokenClient(connection, realmUrl);
        // The token endpoint comes from the realm's discovery document. If that lookup fails, the
        // standard OpenID Connect token path is appended to the realm URL, and a slash is inserted
        // only when the URL lacks one.
        try {
            tokenUrl = oidcTokenClient.fetchDiscoveryInfo().tokenEndpoint;
        }
        catch (ServiceException ex) {
            final boolean endsWithSlash = StringUtils.endsWith(realmUrl, "/", false);
            tokenUrl = realmUrl + (endsWithSlash ? "" : "/") + "protocol/openid-connect/token";
        }
        final OAuthSettings oauthSettings = OAuthSettings.fromSettings(selectStatement);
        // A refresh token already in the settings wins. Otherwise the per-call input value is
        // used, and the connection setting is the last fallback.
        if (StringUtils.isNullOrEmpty(oauthSettings.getRefreshToken())) {
            oauthSettings.setRefreshToken(StringUtils.coalesce(selectStatement.getInputValue("oauthrefreshtoken"), connection.getString("oauthrefreshtoken")));
        }
        oauthSettings.setVersion("2.0");
        oauthSettings.setAccessTokenUrl(tokenUrl);
        oauthSettings.setClientId(clientId);
        oauthSettings.setClientSecret(clientSecret);
        oauthSettings.setGrantType("refresh");
        // Supplies a fresh parameter table so the response's id_token can be read back afterwards.
        oauthSettings.setParams(new java.util.Hashtable());
        OAuthSupport.requestToken(oauthSettings, selectStatement, true);
        final String accessToken = oauthSettings.getToken();
        String idToken = null;
        if (useOidcFlow && oauthSettings.getParams() != null) {
            idToken = (String) oauthSettings.getParams().get("id_token");
        }
        // OIDC flow needs both an id token and an access token, while the plain flow needs only
        // the access token.
        if ((useOidcFlow && StringUtils.isNullOrEmpty(idToken)) || StringUtils.isNullOrEmpty(accessToken)) {
            throw ErrorFactory2.create(new ErrorInfo(ErrorCategory.OAUTH, 196612, "Failed to retrieve token."));
        }
        // In OIDC flow the id token is published in place of the access token.
        selectStatement.setOutputValue("OAuthAccessToken", useOidcFlow ? idToken : accessToken);
        selectStatement.setOutputValue("OAuthRefreshToken", oauthSettings.getRefreshToken());
        // Gives the seconds left, rounded. For example, an expiry 90,400 ms in the future gives
        // "90". An expiry time of 0 gives an empty string.
        selectStatement.setOutputValue("ExpiresIn", oauthSettings.getTokenExpiryTime() == 0 ? "" : Math.round((oauthSettings.getTokenExpiryTime() - System.currentTimeMillis()) / 1000.0) + "");
        selectStatement.commit();
    }
    
    @Override
    public String getName() {
        return "";
    }
}
