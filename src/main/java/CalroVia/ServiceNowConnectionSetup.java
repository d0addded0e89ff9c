package CalroVia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ServiceNowConnectionSetup {
    public static final String OPT_USE_DISPLAY_TABLE_NAMES = "UseDisplayTableNames";
    public static final String OPT_USE_DISPLAY_COLUMN_NAMES = "UseDisplayColumnNames";
    public static final String OPT_SHOW_DESCRIPTIONS = "ShowDescriptions";
    public static final String OPT_ENFORCE_COLUMN_VALUES = "EnforceColumnValues";
    public static final String OPT_COLUMN_VALUES_STORED_ITEM = "ColumnValuesStoredItem";
    public static final String OPT_INCLUDE_SYSTEM_TABLES = "IncludeSystemTables";
    public static final String OPT_INCLUDE_DATABASE_VIEWS = "IncludeDatabaseViews";
    public static final String OPT_GET_COLUMNS_METADATA = "GetColumnsMetadata";
    public static final String OPT_MINIMUM_DECIMAL_PRECISION = "MinimumDecimalPrecision";
    public static final String OPT_QUERY_PARAMETER = "QueryParameter";
    public static final String OPT_TABLE_LIST = "TableList";
    public static final String OPT_VIEW_LIST = "ViewList";
    public static final String OPT_DISPLAY_VALUE = "DisplayValue";
    public static final String OPT_USERNAME = "Username";
    public static final String OPT_INSTANCE = "Instance";
    public static final String OPT_PUSH_EMPTY_VALUES_AS_NULL = "PushEmptyValuesAsNull";
    public static final String OPT_FULL_ORDER_BY_PUSH_DOWN = "FullOrderByPushDown";
    public static final String HEADER_USER_TOKEN = "X-UserToken";
    private static final String[] AUTH_SCHEMES = {"Auto", "Basic", "OAuth", "OAuthPassword", "OAuthJWT", "OKTA", "ADFS", "OneLogin", "PingFederate"};
    private static final String[] SESSION_COOKIE_PREFIXES = {"var g_ck = '", "window.g_ck = '"};
    protected ChoiceRecord properties;

    public ServiceNowConnectionSetup() {
    }

    public static void configureConnection(DataConnection statement, ChoiceRecord connectionSettings) throws ServiceException {
        Connection2 connection = (Connection2) statement.getProperty("connection");
        ConnectionHelper.applyDefaults(connectionSettings, connection);

        String url;
        String authScheme = connection.getString("authscheme");
        String getColumnsMetadata = StringUtils.valueOrDefault(connection.getString("GetColumnsMetadata"), "OnStart");

        if (!StringUtils.equals(getColumnsMetadata, "OnUse") && !StringUtils.equals(getColumnsMetadata, "OnStart"))
            throw ErrorFactory.dataSourceError("'{0}' is not a valid value for '{1}' connection property. Possible values include: {2}.", getColumnsMetadata, "GetColumnsMetadata", "OnUse, OnStart");
        if (!StringUtils.isBlank(authScheme) && !StringUtils.contains(AUTH_SCHEMES, authScheme, true)) throw ErrorFactory.dataSourceError(ErrorFactory.INVALID_PROPERTY_VALUE, authScheme, "AuthScheme", String.join(", ", AUTH_SCHEMES));

        if (StringUtils.isBlank(connection.getString("url"))) {
            url = connection.getString("Instance");
            if (StringUtils.isBlank(url))
                throw ErrorFactory.dataSourceError("Parameter {0} is required in the connection string", "url");

            if (url.startsWith("http://") || url.startsWith("https://")) {
                throw ErrorFactory.dataSourceError("Instance connection string option is of an invalid format. See documentation at: 'Connection String Options -> Instance' for more information");
            } else
                url = "https://" + url + ".service-now.com";

        } else {
            url = connection.getString("url");
            if (!StringUtils.startsWith(url, "http://", true) && !StringUtils.startsWith(url, "https://", true))
                url = "https://" + url;

            url = StringUtils.normalizeUrl(url, true);
        }

        connectionSettings.setValue("InstanceUrl", url);

        if (StringUtils.equals(authScheme, "Auto")) {
            if (!StringUtils.isBlank(connection.getString("user")) && !StringUtils.isBlank(connection.getString("password")) && !StringUtils.contains(new String[]{"GetOAuthAccessToken", "GetOAuthAuthorizationURL", "RefreshOAuthAccessToken"}, statement.getInputValue("operationname"), true)) {
                if(!StringUtils.isBlank(connection.getString("SSOProperties"))){
                    authScheme = "OneLogin";
                } else if (!StringUtils.isBlank(connection.getString("SSOLoginUrl"))) {
                    if(!StringUtils.isBlank(connection.getString("SSOExchangeUrl"))){
                        authScheme = "PingFederate";
                    }else{
                        authScheme = "Okta";
                    }
                } else {
                    authScheme = "Basic";
                }
            } else if (!StringUtils.isBlank(connection.getString("oauthclientid")) && !StringUtils.isBlank(connection.getString("oauthclientsecret")) || !StringUtils.isBlank(connection.getString("oauthgranttype"))) {
                authScheme = "OAuth";
            }
        }

        connectionSettings.setValue("authscheme", authScheme);
        connection.setOption("AuthScheme", authScheme);
        boolean useSSO = StringUtils.contains(new String[]{"OneLogin", "OKTA", "ADFS", "PingFederate"}, authScheme, true);

        if (!useSSO)
            useSSO = connection.getBoolean("usesso", false);

        connectionSettings.setValue("usesso", useSSO + "");

        String sessionId;
        if (useSSO) {
            try {
                for (SsoProperty property: ConnectionHelper.parseSsoProperties(connection.getString("SSOProperties"))) {
                    connectionSettings.setValue(property.name, property.getValue());
                }
                connectionSettings.setValue("SSOProvider", connection.getString("SSOProvider"));
                connectionSettings.setValue("SSOLoginUrl", connection.getString("SSOLoginUrl"));
                connectionSettings.setValue("SSOUser", connection.getString("SSOUser"));
                connectionSettings.setValue("SSOPassword", connection.getString("SSOPassword"));
                connectionSettings.setValue("user", connection.getString("user"));
                connectionSettings.setValue("password", connection.getString("password"));
                connectionSettings.setValue("ACSUrl", url);
            } catch (Exception ex) {
            }
            String sensitiveUrlParams = StringUtils.valueOrDefault(connectionSettings.getValue("sensitiveurlparams"), "");
            sensitiveUrlParams = sensitiveUrlParams + ",JSESSIONID,X-UserToken";
            connectionSettings.setValue("sensitiveurlparams", sensitiveUrlParams);
            String sensitiveResponseAttributes = StringUtils.valueOrDefault(connectionSettings.getValue("sensitiveresponseattributes"), "");
            connectionSettings.setValue("sensitiveresponseattributes", sensitiveResponseAttributes + ",JSESSIONID,g_ck");
            sessionId = connection.getString("_jsessionid");
            String userToken = connection.getString("_usertoken");
            if (!StringUtils.isBlank(sessionId) && !StringUtils.isBlank(userToken)) {
                connectionSettings.addValue("header:name", "X-UserToken");
                connectionSettings.addValue("header:value", userToken);
                connectionSettings.addValue("cookiename", "JSESSIONID");
                connectionSettings.addValue("cookievalue", sessionId);
            } else {
                Session session = connection.getSession();
                SsoCookieHandler cookieHandler = new SsoCookieHandler(statement, connection, connectionSettings);
                if (SessionAuthProvider.checkSession(connection)) {
                    connectionSettings.setValue("USE_OKTA_SESSION", "true");
                }
                cookieHandler.authenticate();
                if (StringUtils.toBoolean(connectionSettings.getValue("startSSOFlow"), false)) {
                    loginViaSso(connection, connectionSettings);
                }

                String token = (String) MetaDataUtils.getStoredValue(session, "X-UserToken");
                connectionSettings.addValue("header:name", "X-UserToken");
                connectionSettings.addValue("header:value", token);
                Hashtable cookies = (Hashtable)MetaDataUtils.getStoredValue(session, "Cookies");
                String glideSessionStore = (String)cookies.get("glide_session_store");
                if(glideSessionStore != null){
                    String[] vals = StringUtils.split(glideSessionStore, "; ");
                    for(String val : vals){
                        if(StringUtils.startsWith(val, "Expires=", true)){
                            String expiresAt = val.substring(8);
                            MetaDataUtils.setStoredValue(session, "SESSION_EXPIRES_AT", expiresAt);
                            break;
                        }
                    }
                }
            }
        } else if (StringUtils.contains(new String[]{"OAuth", "OAuthPassword", "OAuthJWT"}, authScheme, true)) {
            OAuthHelper.configure(connection, connectionSettings, null, null);
            if (StringUtils.equals(authScheme, "OAuthPassword")) {
                connectionSettings.setValue("grant_type", "password");
            } else if (StringUtils.equals(authScheme, "OAuth")) {
                connectionSettings.setValue("grant_type", "CODE");
            }

            if (StringUtils.equals(authScheme, "OAuthJWT")) {
                if (StringUtils.isBlank(connectionSettings.getValue("client_id"))) {
                    throw ErrorFactory.authSchemeError("OAuthClientId", "OAuthJWT");
                }

                if (StringUtils.isBlank(connectionSettings.getValue("client_secret"))) {
                    throw ErrorFactory.authSchemeError("OAuthClientSecret", "OAuthJWT");
                }

                if (StringUtils.isBlank(connectionSettings.getValue("jwt_cert_store"))) {
                    throw ErrorFactory.authSchemeError("OAuthJwtCert", "OAuthJWT");
                }

                if (StringUtils.isBlank(connectionSettings.getValue("jwt_subject"))) {
                    throw ErrorFactory.authSchemeError("OAuthJWTSubject", "OAuthJWT");
                }

                String jtiClaimName = StringUtils.valueOrDefault(connection.getString("JTIClaimName"), "jti");
                connectionSettings.setValue("JTIClaimName", jtiClaimName);
            }

            if (!StringUtils.equals(authScheme, "OAuthJWT")) {
                if (StringUtils.equals(connectionSettings.getValue("grant_type"), "password")) {
                    applyBasicCredentials(connectionSettings, connection);
                } else {
                    if (!StringUtils.equals(connectionSettings.getValue("grant_type"), "CODE")) {
                        throw ErrorFactory.oauthError("The only valid oauth grant type modes are 'code' and 'password'");
                    }

                    if (!StringUtils.isBlank(connection.getString("Username")) || !StringUtils.isBlank(connection.getString("password"))) {
                        throw ErrorFactory.dataSourceError("Username and Password connection properties are not allowed when using OAuthGrantType=CODE.");
                    }
                }
            }
        } else {
            applyBasicCredentials(connectionSettings, connection);
        }


        connectionSettings.setValue("BaseUrl", url + "/api/now/v1/table/");
        connectionSettings.setValue("authorize_url", url + "/oauth_auth.do");
        connectionSettings.setValue("access_token_url", url + "/oauth_token.do");
        if (StringUtils.contains(new String[]{"OAuth", "OAuthPassword", "OAuthJWT"}, authScheme, true)) OAuthHelper.authorize(connection, connectionSettings);
    }

    private static void applyBasicCredentials(ChoiceRecord connectionSettings, Connection2 connector) throws ServiceException {
        if ((!StringUtils.isBlank(connector.getString("user")) || !StringUtils.isBlank(connector.getString("Username"))) && !StringUtils.isBlank(connector.getString("password"))) {
            if (!StringUtils.isBlank(connector.getString("user"))) {
                connectionSettings.setValue("Username", connector.getString("user"));
                connectionSettings.setValue("user", connector.getString("user"));
            } else if (!StringUtils.isBlank(connector.getString("Username"))) {
                connectionSettings.setValue("Username", connector.getString("Username"));
                connectionSettings.setValue("user", connector.getString("Username"));
            }

            if (!StringUtils.isBlank(connector.getString("password"))) {
                connectionSettings.setValue("password", connector.getString("password"));
            }

        } else {
            throw ErrorFactory.dataSourceError("Username and Password must be provided to setup a connection.");
        }
    }

    private static void loginViaSso(Connection2 connection, ChoiceRecord connectionSettings) throws ServiceException {
        Session session = connection.getSession();
        Hashtable cookies = (Hashtable) MetaDataUtils.getStoredValue(session, "Cookies");
        HttpRequest request = new HttpRequest(connectionSettings, connection.getHeaders());
        request.setUrl(connectionSettings.getValue("InstanceUrl") + "/navpage.do");
        CookieResponse response = new CookieResponse(request);
        HttpFetcher fetcher = new HttpFetcher();
        String content = fetcher.fetch(response);
        String tokenPrefix = "";
        for (String prefix : SESSION_COOKIE_PREFIXES) {
            if (StringUtils.contains(content, prefix, false)) {
                tokenPrefix = prefix;
                break;
            }
        }
        if (StringUtils.isBlank(tokenPrefix)) {
            throw ErrorCodes.build(327685, "Couldn't retrieve X-UserToken from ServiceNow!", new Object[0]);
        }
        // the token is the quoted value that follows the prefix in the page
        String userToken = content.substring(content.indexOf(tokenPrefix) + tokenPrefix.length());
        userToken = userToken.substring(0, userToken.indexOf("'"));

        Hashtable cookies2 = response.getCookies();
        for (Enumeration keys = cookies2.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            String val = (String) cookies2.get(key);
            connectionSettings.addValue("cookiename", key);
            connectionSettings.addValue("cookievalue", val.indexOf(";") < 0 ? val : val.substring(0, val.indexOf(";")));
            cookies.put(key, val);
        }
        MetaDataUtils.setStoredValue(session, "X-UserToken", userToken);
        MetaDataUtils.setStoredValue(session, "Cookies", cookies);
    }

}
