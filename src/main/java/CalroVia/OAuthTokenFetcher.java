/*
 * Obtains an OAuth access token, or an OpenID Connect id token, from a Keycloak realm and writes
 * it to the connection's outputs. It reads the realm URL and client settings from the underlying
 * Connection2 and discovers the authorize and token endpoints, falling back to fixed paths when
 * discovery fails. It then fills an OAuthSettings object and hands it to OAuthSupport.obtainToken.
 * The results are checked and committed as OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
 */
package CalroVia;

public class OAuthTokenFetcher implements AuthConfigurer {
    
    public final static String USE_OIDC_FLOW = "UseOidcFlow";

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(DataConnection c) throws ServiceException {
        Connection2 service = (Connection2)c.getProperty("connection");
        String realmUrl = service.getString("KeycloakRealmURL");
        // A missing realm URL stops the flow before any endpoint discovery or token request.
        if(StringUtils.isNullOrEmpty(realmUrl)) {
            throw ErrorFactory2.create(new ErrorInfo(ErrorCategory.OAUTH, 327683, "KeycloakRealmURL"));
        }
        
        boolean useOidc = StringUtils.toBoolean(c.getInputValue(USE_OIDC_FLOW), false);
        service.log(3, LogCategory.AUTH, "(GetOAuthAccessToken) Using OIDC Flow: " + StringUtils.booleanToString(useOidc));
        
        String clientId = service.getString("oauthclientid");
        String clientSecret = service.getString("oauthclientsecret");
        
        String verifier = StringUtils.coalesce(service.getString("OAuthVerifier"), c.getInputValue("verifier"));
        
        String scopes = StringUtils.coalesce(service.getString("scope"), c.getInputValue("scope"));
        // In OIDC mode, openid must be among the space-separated scopes. Empty scopes become
        // "openid", "profile email" becomes "profile email openid", and a list that already holds
        // openid is left alone.
        if(useOidc) {
            if(StringUtils.isNullOrEmpty(scopes)) {
                scopes = "openid";
            } else if(!StringUtils.contains(StringUtils.split(scopes, " "), "openid", false)) {
                scopes += " openid";
            }
        }
        
        OidcTokenClient client = new OidcTokenClient(service, realmUrl);
        String authorizeUrl, accessTokenUrl;
        try {
            // Only a ServiceException from discovery triggers the fallback below; any other
            // exception propagates out of execute.
            OidcDiscoveryInfo WellKnownInfo = client.fetchDiscoveryInfo();
            authorizeUrl = WellKnownInfo.authorizationEndpoint;
            accessTokenUrl = WellKnownInfo.tokenEndpoint;
        } catch(ServiceException ex) {
            // Fall back to the default Keycloak endpoint paths
            boolean endsWith = StringUtils.endsWith(realmUrl, "/", false);
            // A realm URL ending in "/realms/r" gains "/protocol/openid-connect/auth"; one already
            // ending in "/" gets no extra slash.
            authorizeUrl = realmUrl + (endsWith ? "" : "/") + "protocol/openid-connect/auth";
            accessTokenUrl = realmUrl + (endsWith ? "" : "/") + "protocol/openid-connect/token";
        }
        
        OAuthSettings settings = OAuthSettings.fromSettings(c);
        settings.setVersion("2.0");
        settings.setAuthorizeUrl(authorizeUrl);
        settings.setAccessTokenUrl(accessTokenUrl);
        // A callback URL or refresh token already present in the settings is kept; only empty ones
        // are filled from the connection or inputs.
        if(StringUtils.isNullOrEmpty(settings.getCallbackUrl())) {
            settings.setCallbackUrl(service.getString("CallbackUrl"));
        }
        
        if(StringUtils.isNullOrEmpty(settings.getRefreshToken())) {
            settings.setRefreshToken(StringUtils.coalesce(c.getInputValue("oauthrefreshtoken"), service.getString("oauthrefreshtoken")));
        }
        
        settings.setClientId(clientId);
        settings.setClientSecret(clientSecret);
        settings.setVerifier(verifier);
        settings.setHttpSession(new HttpRequest(null, service.getHeaders()));
        
        if(!StringUtils.isNullOrEmpty(scopes)) {
            settings.getParams().put("scope", scopes);
        }
        
        String authMode = StringUtils.coalesce(c.getInputValue("authmode"), "WEB");
        // An authmode of APP, in any letter case, passes 1. Anything else, including the default
        // WEB, passes 0.
        OAuthSupport.obtainToken(settings, c, true, authMode.toUpperCase().equals("APP") ? 1 : 0);
        
        String token = settings.getToken();
        String oidcToken = null;
        
        if(useOidc) {
            if(settings.getParams() != null) {
                oidcToken = (String)settings.getParams().get("id_token");
            }
        }
        
        // OIDC mode needs both an id token and an access token; otherwise only the access token
        // must be present.
        if((useOidc && StringUtils.isNullOrEmpty(oidcToken)) || StringUtils.isNullOrEmpty(token)) {
            throw ErrorFactory2.create(new ErrorInfo(ErrorCategory.OAUTH, 196612, "Failed to retrieve token."));
        }
        
        // In OIDC mode the id token is returned under the OAuthAccessToken name.
        c.setOutputValue("OAuthAccessToken", useOidc ? oidcToken : token);
        c.setOutputValue("OAuthRefreshToken", settings.getRefreshToken());
        // The expiry is compared with System.currentTimeMillis, so ExpiresIn is the remaining time
        // in whole seconds. For example, 90,400 ms left gives "90", and an expiry of zero gives an
        // empty string.
        c.setOutputValue("ExpiresIn", settings.getTokenExpiryTime() == 0 ? "" : Math.round((settings.getTokenExpiryTime() - System.currentTimeMillis()) / 1000.0) + "");
        c.commit();
    }

}
