/*
 * Holds the settings and running state of one OAuth exchange: endpoint URLs, client credentials
 * and tokens, request-signing and PKCE choices, JWT assertion options, extra parameter tables, and
 * proxy, firewall and logging options. Two factory pairs build an instance: fromSettings and
 * fromSettingsWithParams read named inputs from a DataConnection, while fromRequest and
 * fromRequestWithParams read the same names from a ChoiceRecord. Both paths install the params
 * table before calling applyCallbackUrl, because that method writes a state entry into that table.
 * Most string setters turn null into an empty string, so their getters do not return null. Fields
 * such as the code verifier, access token response, response status and HTTP session are left for
 * callers to fill in as the exchange runs.
 */
package CalroVia;

import java.util.Hashtable;

/**
 * The implicit no-argument constructor leaves every field at its declared default, such as empty
 * strings, empty tables, version "1.0", HMAC_SHA1 and SHA256. The factories then overwrite those
 * fields one setter at a time.
 */
public class OAuthSettings {

  /**
   * These codes are stored in signMethod. setSignMethodName maps the names HMAC-SHA1, RSA-SHA1,
   * PLAINTEXT and HMAC-SHA256 to them, ignoring case.
   */
  public final static int HMAC_SHA1 = 0; // Sign the message by common hash.
  public final static int RSA_SHA1 = 1; // Sign the message by RSA.
  public final static int PLAINTEXT = 2; // Plain text method for testing and troubleshooting
  public final static int HMAC_SHA256 = 3; // Sign the message by common hash.

  // Code challenge methods.
  public final static int PLAIN = 0; // The value IS the code challenge.
  /**
   * PLAIN and SHA256 are the codes for hashAlgorithm, not signMethod. They share the numbers 0 and
   * 1 with HMAC_SHA1 and RSA_SHA1, so a value from one group has a different meaning if it is
   * stored in the other field.
   */
  public final static int SHA256 = 1; // The SHA-256 of the code verifier.

  public final static String EMPTY = "";

  /**
   * Raw certificate bytes, set only through setCertificateBytes. The getter and setter pass the
   * array reference through, so a caller that changes the array also changes what this object
   * holds.
   */
  private byte[] certificateBytes;
  private String responseToken;
  private String codeVerifier;
  private String accessTokenResponse;
  private String clientAssertion;
  /**
   * Set at the end of fromSettingsWithParams to the connection the instance was read from.
   * fromRequestWithParams never sets it, so getSettings returns null for instances built from a
   * ChoiceRecord.
   */
  private DataConnection settings;

  public String getResponseData() {
    return this.responseData;
  }
  public void setResponseData(String value) {
    this.responseData = value;
  }

  public String getAccessTokenUrl() {
    return this.accessTokenUrl;
  }
  /**
   * Like most string setters here, null becomes an empty string. Because the field also starts as
   * an empty string, getAccessTokenUrl never returns null.
   */
  public void setAccessTokenUrl(String value) {
    if(value == null) {
      value = "";
    }
    this.accessTokenUrl = value;
  }

  public String getRequestTokenUrl() {
    return this.requestTokenUrl;
  }
  public void setRequestTokenUrl(String value) {
    if(value == null) {
      value = "";
    }
    this.requestTokenUrl = value;
  }

  public String getAuthorizeUrl() {
    return this.authorizeUrl;
  }
  public void setAuthorizeUrl(String value) {
    if(value == null) {
      value = "";
    }
    this.authorizeUrl = value;
  }

  public String getVerifier() {
    return this.verifier;
  }
  public void setVerifier(String value) {
    if(value == null) {
      value = "";
    }
    this.verifier = value;
  }

  /**
   * An explicit name wins. Otherwise the name depends on the version string: exactly "1.0" gives
   * "oauth_verifier", and anything else gives "code". For example, version "2.0" with no explicit
   * name returns "code". Version "1" also returns "code", because the comparison is exact.
   */
  public String getVerifierParamName() {
    if(!this.verifierParamName.equals("")) {
      return this.verifierParamName;
    }
    return "1.0".equals(this.version) ? "oauth_verifier" : "code";
  }
  /**
   * Unlike most setters, this one stores null as given. getVerifierParamName calls equals on the
   * stored value, so callers must pass a non-null name, or an empty string to fall back to the
   * version-based default.
   */
  public void setVerifierParamName(String value) {
    this.verifierParamName = value;
  }

  public String getVersion() {
    return this.version;
  }
  /**
   * Null falls back to "1.0" rather than to an empty string, matching the field default. A missing
   * version therefore picks the "oauth_verifier" name in getVerifierParamName.
   */
  public void setVersion(String value) {
    if(value == null) {
      value = "1.0";
    }
    this.version = value;
  }

  public void setUser(String value) {
    if(value == null) {
      value = "";
    }
    this.user = value;
  }
  public String getUser() {
    return this.user;
  }

  public void setPassword(String value) {
    if(value == null) {
      value = "";
    }
    this.password = value;
  }
  public String getPassword() {
    return this.password;
  }

  public void setScope(String value) {
    if(value == null) {
      value = "";
    }
    this.scope = value;
  }
  public String getScope() {
    return this.scope;
  }

  
  public String getClientId() {
    return this.clientId;
  }
  public void setClientId(String value) {
    if(value == null) {
      value = "";
    }
    this.clientId = value;
  }

  public String getClientSecret() {
    return this.clientSecret;
  }
  public void setClientSecret(String value) {
    if(value == null) {
      value = "";
    }
    this.clientSecret = value;
  }

  public String getLaunchBrowserCommand() {
    return this.launchBrowserCommand;
  }
  public void setLaunchBrowserCommand(String value) {
    if(value == null) {
      value = "";
    }
    this.launchBrowserCommand = value;
  }

  public String getCallbackUrl() {
    return this.callbackUrl;
  }
  public void setCallbackUrl(String value) {
    if(value == null) {
      value = "";
    }
    this.callbackUrl = value;
  }

  // For hosted apps the fixed callback URL is used and the given one travels in the state parameter.
  public void applyCallbackUrl(ChoiceRecord input) throws ServiceException {
    // Reads the callback_url and state inputs, defaulting each to an empty string. It then chooses
    // between the hosted path and the normal path. This writes into the current params table, so
    // setParams must run before it, as both factories do. A later setParams or
    // loadCaseSensitiveParams call replaces the table and discards the state entry written here.
    String callbackUrl = StringUtils.valueOrDefault(input.getValue("callback_url"), "");
    String state = StringUtils.valueOrDefault(input.getValue("state"), "");
    if(StringUtils.equalsIgnoreCase(input.getValue("CDataApp"), "CloudHub") && !StringUtils.equalsIgnoreCase(callbackUrl, "https://auth.vendor.example/oauth/")) {
          if (!StringUtils.isNullOrEmpty(callbackUrl))
                this.params.put("state", callbackUrl);
          // Assigns the field directly, without setCallbackUrl, since the value is a known
          // non-null literal.
          this.callbackUrl = "https://auth.vendor.example/oauth/";
    } else {
      // Normal path: the given callback is kept as is. A non-empty state input is copied into
      // params under "state", replacing any state entry already in the table.
      this.setCallbackUrl(callbackUrl);
      if (!StringUtils.isNullOrEmpty(state))
        this.params.put("state", state);
    }
  }


  public String getToken() {
    return this.token;
  }
  public void setToken(String value) {
    if(value == null) {
      value = "";
    }
    this.token = value;
  }

  public String getTokenSecret() {
    return this.tokenSecret;
  }
  public void setTokenSecret(String value) {
    if(value == null) {
      value = "";
    }
    this.tokenSecret = value;
  }

  // Gets the session id
  public String getSessionId() {
    // This field starts as null, and setSessionId never stores null, so this returns null only
    // until a value has been set.
    return this.sessionId;
  }
  /**
   * A null argument is ignored rather than converted, so a session id, once set, can be replaced
   * (even by an empty string) but never cleared back to null.
   */
  public void setSessionId(String value) {
    if(value != null) {
      this.sessionId = value;
    }
  }

  public int getSignMethod() {
    return this.signMethod;
  }
  public void setSignMethod(int value) {
    this.signMethod = value;
  }
  /**
   * Upper-cases the name and matches it against four known names. An empty, null or unknown name
   * leaves signMethod unchanged, so it keeps HMAC_SHA1 unless set otherwise. For example,
   * "hmac-sha256" sets 3, while "RSA-SHA256" matches none of the names and keeps the previous
   * code.
   */
  public void setSignMethodName(String value) {
    if(value == null) {
      value = "";
    }
    if(!StringUtils.isNullOrEmpty(value)) {
      String compare = value.toUpperCase();
      if(compare.equals("HMAC-SHA1")) {
        this.signMethod = HMAC_SHA1;
      }
      else if(compare.equals("HMAC-SHA256")) {
        this.signMethod = HMAC_SHA256;
      }
      else if(compare.equals("RSA-SHA1")) {
        this.signMethod = RSA_SHA1;
      }
      else if(compare.equals("PLAINTEXT")) {
        this.signMethod = PLAINTEXT;
      }
    }
  }

  public boolean isAutoRedirect() {
    return this.autoRedirect;
  }
  public void setAutoRedirect(boolean value) {
    this.autoRedirect = value;
  }

  public String getNonce() {
    return this.nonce;
  }
  /**
   * Stores the value as given, null included; this setter has no null-to-empty conversion.
   */
  public void setNonce(String value) {
    this.nonce = value;
  }

  public int getHashAlgorithm() {
    return this.hashAlgorithm;
  }
  public void setHashAlgorithm(int value) {
    this.hashAlgorithm = value;
  }
  /**
   * "sha256" (any case) stores 1, which is the SHA256 code, and "plain" stores 0, which is PLAIN.
   * Any other name, null or an empty string keeps the current value, which starts as SHA256.
   */
  public void setHashAlgorithmName(String value) {
    if(value == null) {
      value = "";
    }
    if(!StringUtils.isNullOrEmpty(value)) {
      String compare = value.toUpperCase();
      if(compare.equals("SHA256")) {
        this.hashAlgorithm = 1;
      }
      else if(compare.equals("PLAIN")) {
        this.hashAlgorithm = 0;
      }
    }
  }

  public String getGrantType() {
    return this.grantType;
  }
  public void setGrantType(String value) {
    if(value == null) {
      value = "";
    }
    this.grantType = value;
  }

  public String getPostData() {
    return this.postData;
  }
  public void setPostData(String value) {
    if(value == null) {
      value = "";
    }
    this.postData = value;
  }

  
  public String getResponseMode() {
    return this.responseMode;
  }
  public void setResponseMode(String value) {
    if(value == null) {
      value = "";
    }
    this.responseMode = value;
  }
  
  
  public String getRedirectMode() {
    return this.redirectMode;
  }
  public void setRedirectMode(String value) {
    if(value == null) {
      value = "";
    }
    this.redirectMode = value;
  }
  

  /**
   * Returns the live table, not a copy. Entries a caller adds here are the same entries that
   * applyCallbackUrl writes and that later request building reads.
   */
  public Hashtable getParams() {
    return this.params;
  }
  /**
   * Null is replaced with a new empty table, so getParams never returns null. A non-null table is
   * kept by reference, not copied.
   */
  public void setParams(Hashtable value) {
    if(value == null) {
      value = new Hashtable();
    }
    this.params = value;
  }
  
  /**
   * Neither factory sets this table, so it stays empty unless a caller supplies one.
   */
  public void setRawParams(Hashtable value) {
    if (value == null) {
      value = new Hashtable();
    }
    this.rawParams = value;
  }

  public Hashtable getRawParams() {
    return this.rawParams;
  }
    
  public Hashtable getPostDataParams() {
      return this.postDataParams;
    }
  /**
   * Holds the postdataparam:* inputs gathered by the factories. Null becomes an empty table, as
   * with the other table setters.
   */
  public void setPostDataParams(Hashtable value) {
      if(value == null) {
        value = new Hashtable();
      }
      this.postDataParams = value;
    }

  /**
   * Stores the value as given, null included. The default is "assertion", and
   * fromRequestWithParams calls this only when jwt_assertion_name is non-empty.
   */
  public void setAssertionName(String value) {
    this.assertionName = value;
  }
  public String getAssertionName() {
    return this.assertionName;
  }
  
  public void setForceReauth(boolean value) {
    this.forceReauth = value;
  }
  public boolean isForceReauth() {
    return this.forceReauth;
  }
  
  /**
   * Defaults to true. Both factories also pass true as the fallback when include_callback_url is
   * missing.
   */
  public void setIncludeCallbackUrl(boolean value) {
    this.includeCallbackUrl = value;
  }
  public boolean isIncludeCallbackUrl() {
    return this.includeCallbackUrl;
  }
  
  public Hashtable getUrlParams() {
    return this.urlParams;
  }
  /**
   * Receives the urlparam:* inputs from the factories. Null becomes an empty table.
   */
  public void setUrlParams(Hashtable value) {
    if(value == null) {
      value = new Hashtable();
    }
    this.urlParams = value;
  }

  public String getLastResponse() {
    return this.lastResponse;
  }
  public void setLastResponse(String value) {
    if(value == null) {
      value = "";
    }
    this.lastResponse = value;
  }

  public boolean isUseJwt() {
    return this.useJwt;
  }
  public void setUseJwt(boolean value) {
    this.useJwt = value;
  }
  
  public String getJwtIssuer() {
    return this.jwtIssuer;
  }
  public void setJwtIssuer(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtIssuer = value;
  }

  public String getJwtSubject() {
    return this.jwtSubject;
  }
  public void setJwtSubject(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtSubject = value;
  }

  public Hashtable getExtraClaimParams() {
    return this.extraClaimParams;
  }
  /**
   * Each factory fills this table from the paired jwt_extraClaimParams and
   * jwt_extraClaimParamsValue rows before passing it in.
   */
  public void setExtraClaimParams(Hashtable value) {
    if(value == null) {
      value = new Hashtable();
    }
    this.extraClaimParams = value;
  }

  public Hashtable getExtraHeaderParams() {
    return this.extraHeaderParams;
  }
  public void setExtraHeaderParams(Hashtable value) {
    if(value == null) {
      value = new Hashtable();
    }
    this.extraHeaderParams = value;
  }

  public boolean isUseJwtCertStore() {
    return this.useJwtCertStore;
  }
  public void setUseJwtCertStore(boolean value) {
    this.useJwtCertStore = value;
  }

  public String getJwtAudience() {
    return this.jwtAudience;
  }
  public void setJwtAudience(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtAudience = value;
  }

  public String getJwtScope() {
    return this.jwtScope;
  }
  public void setJwtScope(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtScope = value;
  }

  public String getJwtSignatureAlgorithm() {
    return this.jwtSignatureAlgorithm;
  }
  /**
   * Null becomes an empty string, and the value is then stored upper-cased. The alias "RSA-SHA256"
   * is rewritten to RS256. For example, "rsa-sha256" is stored as "RS256", and "es256" is stored
   * as "ES256".
   */
  public void setJwtSignatureAlgorithm(String value) {
    if(value == null) {
      value = "";
    }
    String sigAlgorithmUpper = value.toUpperCase();
    if (sigAlgorithmUpper.equals("RSA-SHA256")) {
      this.jwtSignatureAlgorithm = RS256;
    }
    else {
      this.jwtSignatureAlgorithm = sigAlgorithmUpper;
    }
  }

  public String getJwtSignatureKey() {
    return this.jwtSignatureKey;
  }
  public void setJwtSignatureKey(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtSignatureKey = value;
  }

  public int getJwtValidityTime() {
    return this.jwtValidityTime;
  }
  /**
   * Number of seconds the JWT is valid for. Both factories pass 3600 as the fallback when
   * jwt_validity_time is missing.
   */
  public void setJwtValidityTime(int value) {
    this.jwtValidityTime = value;
  }

  public long getTokenExpiryTime() {
    return this.tokenExpiryTime;
  }
  /**
   * Neither factory sets this value. It stays 0 until a caller records an expiry.
   */
  public void setTokenExpiryTime(long value) {
    this.tokenExpiryTime = value;
  }

  public String getJwtCertStore() {
    return this.jwtCertStore;
  }
  public void setJwtCertStore(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtCertStore = value;
  }

  public int getJwtCertStoreCode() {
    return this.jwtCertStoreCode;
  }
  /**
   * Stores a numeric store code directly, with no range check. fromRequestWithParams uses this for
   * numeric jwt_cert_store_type inputs.
   */
  public void setJwtCertStoreCode(int value) {
    this.jwtCertStoreCode = value;
  }

  /**
   * Converts a store type name to its code through StringUtils.parseCertStoreType. A null or empty
   * name returns without changing the code, so it stays 0 unless set elsewhere. A non-empty name
   * that parses to -1 throws a data source error quoting the value, which aborts whichever factory
   * called it. Any other result becomes the stored code.
   */
  public void setJwtCertStoreType(String value) throws ServiceException {
   int jwtCertStoreType = StringUtils.parseCertStoreType(value);
   if (StringUtils.isNullOrEmpty(value)) {
         return;
   }
   if (jwtCertStoreType == -1) {
     throw ErrorFactory.dataSourceError("The OAuthJWTCertType value '{0}' is invalid.", value);
   }
   setJwtCertStoreCode(jwtCertStoreType);
  }

  public String getJwtCertStorePassword() {
    return this.jwtCertStorePassword;
  }
  public void setJwtCertStorePassword(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtCertStorePassword = value;
  }

  public String getJwtCertSubject() {
    return this.jwtCertSubject;
  }
  public void setJwtCertSubject(String value) {
    if(value == null) {
      value = "";
    }
    this.jwtCertSubject = value;
  }

  public String getSuccessMessage() {
    return this.successMessage;
  }
  public void setSuccessMessage(String value) {
    // Accepts null. The default messages come from the field initializers, and neither factory
    // overrides them.
    this.successMessage = value;
  }

  public String getFailureMessage() {
    return this.failureMessage;
  }
  public void setFailureMessage(String value) {
    this.failureMessage = value;
  }

  public String getOtherOptions() {
    return this.otherOptions;
  }
  public void setOtherOptions(String value) {
    this.otherOptions = value;
  }

  public String getRefreshToken() {
    return this.refreshToken;
  }
  public void setRefreshToken(String value) {
    // Stores the value as given, null included. This differs from token and tokenSecret, whose
    // setters convert null to an empty string.
    this.refreshToken = value;
  }

  public int getResponseStatus() {
    return this.responseStatus;
  }
  /**
   * Starts at -1, so -1 means no status has been recorded yet.
   */
  public void setResponseStatus(int value) {
    this.responseStatus = value;
  }

  public String getLogFile() {
    return this.logFile;
  }
  public void setLogFile(String value) {
    this.logFile = value;
  }

  public String getVerbosity() {
    return this.verbosity;
  }
  public void setVerbosity(String value) {
    this.verbosity = value;
  }
  
  /**
   * The field is a primitive boolean, so this autoboxes on return. The setter below auto-unboxes,
   * so callers must pass a non-null Boolean or get a NullPointerException. Both factories pass the
   * result of toBoolean with a false fallback.
   */
  public Boolean getHideRequestFromLogFile() {
    return this.hideRequestFromLogFile;
  }
  public void setHideRequestFromLogFile(Boolean hideRequest){
    this.hideRequestFromLogFile = hideRequest;
  }

  public int getWebServerTimeout() {
    return this.webServerTimeout;
  }
  /**
   * Both factories pass DEFAULT_WEB_TIMEOUT (120) as the fallback when webservertimeout is
   * missing.
   */
  public void setWebServerTimeout(int value) {
    this.webServerTimeout = value;
  }

  public String getSslCertificate() {
    return this.sslCertificate;
  }
  public void setSslCertificate(String value) {
    // From here to setRecordToFile, the setters store whatever is passed, null included. These
    // fields can therefore hold null after a factory run, even though they start as empty strings.
    this.sslCertificate = value;
  }
  
  public String getFirewallServer() {
        return this.firewallServer;
      }
  public void setFirewallServer(String value) {
	      this.firewallServer = value;
      }
  
  public String getFirewallType() {
        return this.firewallType;
      }
  public void setFirewallType(String value) {
	      this.firewallType = value;
      }
  
  public String getFirewallUser() {
        return this.firewallUser;
      }
  public void setFirewallUser(String value) {
	      this.firewallUser = value;
      }
  
  public String getFirewallPassword() {
        return this.firewallPassword;
      }
  public void setFirewallPassword(String value) {
	      this.firewallPassword = value;
      }
  
  public String getFirewallPort() {
        return this.firewallPort;
      }
  public void setFirewallPort(String value) {
	      this.firewallPort = value;
      }
  
  public String getProxyAuto() {
        return this.proxyAuto;
      }
  public void setProxyAuto(String value) {
	      this.proxyAuto = value;
      }
  
  public String getProxyAuthScheme() {
        return this.proxyAuthScheme;
      }
  public void setProxyAuthScheme(String value) {
	      this.proxyAuthScheme = value;
      }
  
  public String getProxySslType() {
        return this.proxySslType;
      }
  public void setProxySslType(String value) {
	      this.proxySslType = value;
      }
  
  public String getProxyServer() {
        return this.proxyServer;
      }
  public void setProxyServer(String value) {
	      this.proxyServer = value;
      }
  
  public String getProxyUser() {
        return this.proxyUser;
      }
  public void setProxyUser(String value) {
	      this.proxyUser = value;
      }
  
  public String getProxyPassword() {
        return this.proxyPassword;
      }
  public void setProxyPassword(String value) {
	      this.proxyPassword = value;
      }
  
  public String getProxyPort() {
        return this.proxyPort;
      }
  public void setProxyPort(String value) {
	      this.proxyPort = value;
      }
  
  public String getRecordToFile() {
	  return this.recordToFile;
  }
  
  public void setRecordToFile(String value) {
	  this.recordToFile = value;
  }

  /**
   * The HTTP request object kept between calls. Neither factory sets it, so it is null until a
   * caller assigns one.
   */
  public void setHttpSession(HttpRequest value) {
    this.httpSession = value;
  }

  public HttpRequest getHttpSession() {
    return this.httpSession;
  }
  
  public boolean isFollowRedirects() {
    return this.followRedirects;
  }
  /**
   * Defaults to true, and neither factory changes it.
   */
  public void setFollowRedirects(boolean followRedirects) {
    this.followRedirects = followRedirects;
  }

  public static OAuthSettings fromSettings(DataConnection settings) throws ServiceException {
    // Collects every input matching "param:*" into a table and hands it to fromSettingsWithParams
    // as the extra OAuth parameters.
    return fromSettingsWithParams(settings, StringUtils.collectParams(settings.getInput(), "param:*"));
  }

  public static OAuthSettings fromSettingsWithParams(DataConnection settings, Hashtable params) throws ServiceException {
    // Reads each setting by name and applies it through the matching setter, so the null-to-empty
    // and name-to-code conversions in those setters apply. setParams runs before applyCallbackUrl
    // so that the state entry it writes lands in the table that is kept. An invalid
    // jwt_cert_store_type makes setJwtCertStoreType throw, and no instance is returned.
    OAuthSettings data = new OAuthSettings();
    data.setAccessTokenUrl(settings.getInputValue("access_token_url"));
    data.setVerifier(settings.getInputValue("verifier"));
    data.setVersion(settings.getInputValue("version"));
    data.setUser(settings.getInputValue("user"));
    data.setPassword(settings.getInputValue("password"));
    data.setScope(settings.getInputValue("scope"));
    data.setClientId(settings.getInputValue("client_id"));
    data.setClientSecret(settings.getInputValue("client_secret"));
    data.setLaunchBrowserCommand(settings.getInputValue("launch_browser_cmd"));
    // A missing include_callback_url defaults to true, so the callback URL is included unless the
    // setting turns it off.
    data.setIncludeCallbackUrl(StringUtils.toBoolean(settings.getInputValue("include_callback_url"), true));
    data.setToken(settings.getInputValue("token"));
    data.setTokenSecret(settings.getInputValue("token_secret"));
    // An unrecognized sign_method leaves the HMAC_SHA1 default in place, because setSignMethodName
    // ignores unknown names.
    data.setSignMethodName(settings.getInputValue("sign_method"));
    data.setGrantType(settings.getInputValue("grant_type"));
    data.setPostData(settings.getInputValue("post_data"));
    data.setParams(params);
    data.setPostDataParams(StringUtils.collectParams(settings.getInput(), "postdataparam:*"));
    data.setUrlParams(StringUtils.collectParams(settings.getInput(), "urlparam:*"));
    data.applyCallbackUrl(settings.getInput());
    data.setAuthorizeUrl(settings.getInputValue("authorize_url"));
    data.setRequestTokenUrl(settings.getInputValue("request_token_url"));
    data.setOtherOptions(settings.getInputValue("other_options"));
    data.setRefreshToken(settings.getInputValue("refresh_token"));
    data.setLogFile(settings.getInputValue("logfile"));
    data.setVerbosity(settings.getInputValue("verbosity"));
    data.setHideRequestFromLogFile(StringUtils.toBoolean(settings.getInputValue("hiderequestfromlogfile"), false));
    data.setUseJwt(StringUtils.toBoolean(settings.getInputValue("oauth_use_jwt"), false));
    data.setJwtIssuer(settings.getInputValue("jwt_issuer"));
    data.setJwtSubject(settings.getInputValue("jwt_subject"));
    data.setJwtAudience(settings.getInputValue("jwt_audience"));
    data.setJwtScope(settings.getInputValue("jwt_scope"));
    data.setJwtSignatureAlgorithm(settings.getInputValue("jwt_signature_algorithm"));
    data.setJwtSignatureKey(settings.getInputValue("jwt_signature_key"));
    // Here the cert store type goes through setJwtCertStoreType on every run. A missing value
    // leaves code 0, and an unknown name throws.
    data.setJwtCertStoreType(settings.getInputValue("jwt_cert_store_type"));
    data.setJwtCertStore(settings.getInputValue("jwt_cert_store"));
    data.setUseJwtCertStore(StringUtils.toBoolean(settings.getInputValue("oauth_use_jwt_cert_store"), false));
    data.setJwtCertStorePassword(settings.getInputValue("jwt_cert_store_password"));
    data.setJwtCertSubject(settings.getInputValue("jwt_cert_subject"));
    // Falls back to 3600 seconds when jwt_validity_time is missing.
    data.setJwtValidityTime(StringUtils.toInt(settings.getInputValue("jwt_validity_time"), 3600));
    data.setWebServerTimeout(StringUtils.toInt(settings.getInputValue("webservertimeout"), DEFAULT_WEB_TIMEOUT));
    Hashtable extraHeaderParams = new Hashtable();
    // Pairs row i of the header name list with row i of the value list. The loop count comes from
    // the name list. A repeated name keeps the value from its last row. If either row is null,
    // Hashtable.put throws a NullPointerException.
    for(int i = 0; i < settings.getRowCount("jwt_extraHeaderParams"); ++i) {
      extraHeaderParams.put(settings.getInputValueAt("jwt_extraHeaderParams", i), settings.getInputValueAt("jwt_extraHeaderParamsValue", i));
    }
    data.setExtraHeaderParams(extraHeaderParams);
    Hashtable extraClaimParams = new Hashtable();
    // Same pairing as the header loop, with claim names as keys and the matching value rows as
    // values. A repeated claim name keeps its last value.
    for(int i = 0; i < settings.getRowCount("jwt_extraClaimParams"); ++i) {
      extraClaimParams.put(settings.getInputValueAt("jwt_extraClaimParams", i), settings.getInputValueAt("jwt_extraClaimParamsValue", i));
    }
    data.setExtraClaimParams(extraClaimParams);
    // The is_external setting feeds debugEnabled, with a false fallback.
    data.setDebugEnabled(StringUtils.toBoolean(settings.getInputValue("is_external"), false));
    data.setSslCertificate(settings.getInputValue("SSLCert"));
    data.setFirewallServer(settings.getInputValue("firewall_server"));
    data.setFirewallType(settings.getInputValue("firewall_type"));
    data.setFirewallUser(settings.getInputValue("firewall_user"));
    data.setFirewallPassword(settings.getInputValue("firewall_password"));
    data.setFirewallPort(settings.getInputValue("firewall_port"));
    data.setProxyAuto(settings.getInputValue("proxy_auto"));
    data.setProxyAuthScheme(settings.getInputValue("proxy_authscheme"));
    data.setProxySslType(settings.getInputValue("proxy_ssltype"));
    data.setProxyServer(settings.getInputValue("proxy_server"));
    data.setProxyUser(settings.getInputValue("proxy_user"));
    data.setProxyPassword(settings.getInputValue("proxy_password"));
    data.setProxyPort(settings.getInputValue("proxy_port"));
    data.setRecordToFile(settings.getInputValue("recordtofile"));
    // The iscdataapp setting feeds cacheAllowed, with a false fallback.
    data.setCacheAllowed(StringUtils.toBoolean(settings.getInputValue("iscdataapp"), false));
    // Keeps the source connection so later callers can reach it through getSettings. The
    // ChoiceRecord path has no equivalent.
    data.setSettings(settings);
    return data;
  }

  public static OAuthSettings fromRequest(ChoiceRecord input) throws ServiceException {
    // Same as fromSettings, but gathers the "param:*" entries from a ChoiceRecord.
    return fromRequestWithParams(input, StringUtils.collectParams(input, "param:*"));
  }

  public static OAuthSettings fromRequestWithParams(ChoiceRecord input, Hashtable params) throws ServiceException {
    // Mirrors fromSettingsWithParams for a ChoiceRecord, including calling setParams before
    // applyCallbackUrl. It differs in three ways: it honours jwt_assertion_name, it accepts
    // numeric cert store types, and it never calls setSettings.
    OAuthSettings data = new OAuthSettings();
    data.setAccessTokenUrl(input.getValue("access_token_url"));
    data.setVerifier(input.getValue("verifier"));
    data.setVersion(input.getValue("version"));
    data.setUser(input.getValue("user"));
    data.setPassword(input.getValue("password"));
    data.setScope(input.getValue("scope"));
    data.setClientId(input.getValue("client_id"));
    data.setClientSecret(input.getValue("client_secret"));
    data.setLaunchBrowserCommand(input.getValue("launch_browser_cmd"));
    data.setIncludeCallbackUrl(StringUtils.toBoolean(input.getValue("include_callback_url"), true));
    data.setToken(input.getValue("token"));
    data.setTokenSecret(input.getValue("token_secret"));
    data.setSignMethodName(input.getValue("sign_method"));
    data.setGrantType(input.getValue("grant_type"));
    data.setPostData(input.getValue("post_data"));
    data.setParams(params);
    data.setPostDataParams(StringUtils.collectParams(input, "postdataparam:*"));
    data.setUrlParams(StringUtils.collectParams(input, "urlparam:*"));
    data.applyCallbackUrl(input);
    data.setAuthorizeUrl(input.getValue("authorize_url"));
    data.setRequestTokenUrl(input.getValue("request_token_url"));
    data.setOtherOptions(input.getValue("other_options"));
    data.setRefreshToken(input.getValue("refresh_token"));
    data.setLogFile(input.getValue("logfile"));
    data.setVerbosity(input.getValue("verbosity"));
    data.setHideRequestFromLogFile(StringUtils.toBoolean(input.getValue("hiderequestfromlogfile"), false));
    data.setUseJwt(StringUtils.toBoolean(input.getValue("oauth_use_jwt"), false));
    data.setJwtIssuer(input.getValue("jwt_issuer"));
    data.setJwtSubject(input.getValue("jwt_subject"));
    data.setJwtAudience(input.getValue("jwt_audience"));
    data.setJwtScope(input.getValue("jwt_scope"));
    data.setJwtSignatureAlgorithm(input.getValue("jwt_signature_algorithm"));
    data.setJwtSignatureKey(input.getValue("jwt_signature_key"));
    // Keep the default assertion name unless one is given.
    if(!StringUtils.isNullOrEmpty(input.getValue("jwt_assertion_name"))) {
      data.setAssertionName(input.getValue("jwt_assertion_name"));
    }
    Hashtable extraHeaderParams = new Hashtable();
    // Builds the header table by matching each jwt_extraHeaderParams value with the
    // jwt_extraHeaderParamsValue value at the same index. A repeated name keeps its last value.
    for(int i = 0; i < input.countValues("jwt_extraHeaderParams"); ++i) {
      extraHeaderParams.put(input.getValueAt("jwt_extraHeaderParams", i), input.getValueAt("jwt_extraHeaderParamsValue", i));
    }
    data.setExtraHeaderParams(extraHeaderParams);
    Hashtable extraClaimParams = new Hashtable();
    // Same index-by-index pairing for claim names and claim values.
    for(int i = 0; i < input.countValues("jwt_extraClaimParams"); ++i) {
      extraClaimParams.put(input.getValueAt("jwt_extraClaimParams", i), input.getValueAt("jwt_extraClaimParamsValue", i));
    }
    data.setExtraClaimParams(extraClaimParams);
    // Need to check if JwtCertStoreType is String or an Integer.
    String jwtCertStoreType = StringUtils.valueOrDefault(input.getValue("jwt_cert_store_type"), "USER");
    if(StringUtils.isNumeric(jwtCertStoreType) ) {
      data.setJwtCertStoreCode(StringUtils.toInt(jwtCertStoreType, 0));
    }
    else {
      data.setJwtCertStoreType(jwtCertStoreType);
    }
    data.setJwtCertStore(input.getValue("jwt_cert_store"));
	data.setUseJwtCertStore(StringUtils.toBoolean(input.getValue("oauth_use_jwt_cert_store"), false));
    data.setJwtCertStorePassword(input.getValue("jwt_cert_store_password"));
    data.setJwtCertSubject(input.getValue("jwt_cert_subject"));
    data.setJwtValidityTime(StringUtils.toInt(input.getValue("jwt_validity_time"), 3600));
    data.setWebServerTimeout(StringUtils.toInt(input.getValue("webservertimeout"), DEFAULT_WEB_TIMEOUT));
    // As in the settings path, is_external feeds debugEnabled and iscdataapp feeds cacheAllowed.
    data.setDebugEnabled(StringUtils.toBoolean(input.getValue("is_external"), false));
    data.setSslCertificate(input.getValue("SSLCert"));
    data.setFirewallServer(input.getValue("firewall_server"));
    data.setFirewallType(input.getValue("firewall_type"));
    data.setFirewallUser(input.getValue("firewall_user"));
    data.setFirewallPassword(input.getValue("firewall_password"));
    data.setFirewallPort(input.getValue("firewall_port"));
    data.setProxyAuto(input.getValue("proxy_auto"));
    data.setProxyAuthScheme(input.getValue("proxy_authscheme"));
    data.setProxySslType(input.getValue("proxy_ssltype"));
    data.setProxyServer(input.getValue("proxy_server"));
    data.setProxyUser(input.getValue("proxy_user"));
    data.setProxyPassword(input.getValue("proxy_password"));
    data.setProxyPort(input.getValue("proxy_port"));
    data.setRecordToFile(input.getValue("recordtofile"));
    data.setCacheAllowed(StringUtils.toBoolean(input.getValue("iscdataapp"), false));
    return data;
  }
  
  public byte[] getCertificateBytes() {
    return certificateBytes;
  }
  public void setCertificateBytes(byte[] value) {
    certificateBytes = value;
  }

  public String getResponseToken() {
    return responseToken;
  }
  public void setResponseToken(String value) {
    responseToken = value;
  }

  /**
   * The PKCE code verifier. hashAlgorithm decides how the challenge is derived from it. Neither
   * factory sets it.
   */
  public String getCodeVerifier() {
    return this.codeVerifier;
  }
  public void setCodeVerifier(String value) {
    this.codeVerifier = value;
  }

  /**
   * Stores the access token response set by callers after the token request. Nothing in this class
   * parses it.
   */
  public String getAccessTokenResponse() {
    return this.accessTokenResponse;
  }
  public void setAccessTokenResponse(String value) {
    this.accessTokenResponse = value;
  }

  public String getClientAssertion() {
    return this.clientAssertion;
  }
  public void setClientAssertion(String value) {
    this.clientAssertion = value;
  }

  public DataConnection getSettings() {
    return this.settings;
  }
  /**
   * Stores the connection by reference. fromSettingsWithParams calls this as its last step.
   */
  public void setSettings(DataConnection value) {
    this.settings = value;
  }
  
  /**
   * Defaults to true, and neither factory changes it.
   */
  public void setPersistSession(boolean value) {
    this.persistSession = value;
  }
  public boolean isPersistSession() {
      return this.persistSession;
  }
  
  /**
   * The key store used for signing. No code here sets it, so it is null until a caller assigns
   * one.
   */
  private SigningKeyStore signingKeyStore;
  public SigningKeyStore getSigningKeyStore() {
      return this.signingKeyStore;
  }
  public void setSigningKeyStore(SigningKeyStore value) {
      this.signingKeyStore = value;
  }

  public boolean isCacheAllowed() {
    return this.cacheAllowed;
    }
  public void setCacheAllowed(boolean value) {
      this.cacheAllowed = value;
  }

  /**
   * The three setters below convert null to an empty string, so their getters never return null.
   */
  public void setRequestLabel(String value) {
    if (value == null) {
      value = "";
    }
    this.requestLabel = value;
  }
  public String getRequestLabel() {
    return this.requestLabel;
  }
  
  public void setResourceOwnerId(String value) {
    if (value == null) {
      value = "";
    }
    this.resourceOwnerId = value;
  }
  public String getResourceOwnerId() {
    return this.resourceOwnerId;
  }

  public void setResourceServer(String value) {
    if (value == null) {
      value = "";
    }
    this.resourceServer = value;
  }
  public String getResourceServer() {
    return this.resourceServer;
  }

  /**
   * Replaces the whole params table. It uses a Hashtable stored on the connection under
   * "caseSensitiveOAuthParams" when present. Otherwise it collects the "param:*" inputs again. A
   * property of another type makes the cast throw a ClassCastException. Because the table is
   * swapped, any state entry that applyCallbackUrl added is gone unless the new table also holds
   * it.
   */
  public void loadCaseSensitiveParams(DataConnection settings) throws ServiceException {
    Hashtable caseSensitiveParams = (Hashtable)settings.getProperty("caseSensitiveOAuthParams");
    if( null != caseSensitiveParams) {
        this.setParams(caseSensitiveParams);
    }
    else {
        this.setParams(StringUtils.collectParams(settings.getInput(), "param:*"));
    }
  }
  
  // Default web server timeout.
  public final static int DEFAULT_WEB_TIMEOUT = 120;

  // RSA signature algorithm for JWT.
  public final static String RS256 = "RS256";
  // Alias that is mapped to RS256.
  public final static String RSA_SHA256 = "RSA-SHA256";

  // The actual URL for accessing the access token resource.
  private String accessTokenUrl = "";
  // The URL to request a request token.
  private String requestTokenUrl = "";
  // The URL to access the resource owner authorization resource.
  private String authorizeUrl = "";
  // The verifier value.
  private String verifier = "";
  
  /**
   * An empty string means no explicit name, so getVerifierParamName picks one from the version.
   */
  private String verifierParamName = "";
  
  // The OAuth version to use (1.0 or 2.0).
  private String version = "1.0";
  // Username to be used to authenticate the user when the 'Password' grant type is used.
  private String user = "";
  // Password to be used to authenticate the user when the 'Password' grant type is used.
  private String password = "";
  /**
   * Permission scope sent with the request, read from the scope setting. Null becomes an empty
   * string.
   */
  private String scope = "";
  // The client -- or API -- key.
  private String clientId = "";
  // The client -- or API -- secret.
  private String clientSecret = "";
  // The callback URL (aka return URL) of the Application
  private String callbackUrl = "";
  // Access Token.
  private String token = "";
  // Access Token Secret.
  private String tokenSecret = "";
  /**
   * Null until the first non-null setSessionId call.
   */
  private String sessionId = null;

  // Create JWT token instead of OAuth 2.0.
  private boolean useJwt = false;
  // Use certificate store for JWT.
  private boolean useJwtCertStore = false;
  // Keep session between queries
  private boolean persistSession = true;
  // Set from the iscdataapp setting.
  private boolean cacheAllowed = false;
  // Issuer claim
  private String jwtIssuer = "";
  // Subject claim
  private String jwtSubject = "";
  // Audience claim
  private String jwtAudience = "";
  // Token permissions
  private String jwtScope = "";
  // JWT certificate store type.
  private int jwtCertStoreCode = 0;
  // JWT cert store
  private String jwtCertStore = "";
  // JWT certificate store password.
  private String jwtCertStorePassword = "";
  // Subject certificate store.
  private String jwtCertSubject = "";
  // Name of key to store JWT signing information.
  private String jwtSignatureKey = "";
  // Cryptographic algorithm used to sign token.
  private String jwtSignatureAlgorithm = "";
  // Indicates number of seconds token valid for.
  private int jwtValidityTime = 3600; // Defaults for one hour.

  // The authentication token expiry time.
  private long tokenExpiryTime = 0;

  // Sign method for all requests, default: HMAC-SHA1 .
  private int signMethod = HMAC_SHA1;
  // The generated nonce for every requests.
  private String nonce = "";

  /** Gets or sets the hash-algorithm to be used in PKCE. The values are PLAIN (code_challenge = code_verifier) and SHA256 (code_challenge = base64url_encode(sha256(ascii(code_verifier)))). */
  private int hashAlgorithm = SHA256;  // Defaults to SHA256.

  /** Gets or sets if the current OAuth call needs to automatically redirect from a callback url. */
  private boolean autoRedirect = false; 
  
  // Current OAuth grant type authentication call in process.
  private String grantType = "";
  // Indicates the HTTP POST data to post.
  private String postData = "";
  // The OAuth response mode (form_post, fragment, query).
  private String responseMode = "";
  // The OAuth redirect mode.
  private String redirectMode = "";

  // Additional OAuth parameters to include.
  private Hashtable params = new Hashtable();
  
  /**
   * Extra parameter table separate from params. Only setRawParams fills it.
   */
  private Hashtable rawParams = new Hashtable();
  // Additional HTTP POST data parameters.
  private Hashtable postDataParams = new Hashtable();
  // Extra claims used in JWT token.
  private Hashtable extraClaimParams = new Hashtable();
  // Extra headers used in JWT token.
  private Hashtable extraHeaderParams = new Hashtable();


  /** Name of the parameter that carries the JWT assertion. */
  private String assertionName = "assertion";
  /** Acts as an indicator to determine whether the User should be prompted to Authenticate again. */
  private boolean forceReauth = false;

  //Acts as an indicator for whether or not the Callback Url should be included in an Authorization Url.
  private boolean includeCallbackUrl = true;

  // Additional URL parameters to include in the authorized link.
  private Hashtable urlParams = new Hashtable();
  // Last response from a send operation.
  private String lastResponse = "";
  // A message to display when OAuth authorization is successful.
  private String successMessage = "OAuth Authorization Successful!";
  // A message to display when OAuth authorization fails.
  private String failureMessage = "OAuth Authorization Failed!";
  // The refresh token used for requesting a new access token.
  private String refreshToken = "";

  // Contains additional options as key=value pairs, separated by semicolons.
  private String otherOptions = "";
  // The status code that was last returned from an HTTP request by a Get method.
  private int responseStatus = -1;
  // Response data.
  private String responseData = "";

  // The full path for the log file.
  private String logFile = "";
  // Determines how detailed the log file output will be.
  private String verbosity = "";
  
  /**
   * Set by both factories from hiderequestfromlogfile, with a false fallback.
   */
  private boolean hideRequestFromLogFile = false;

  // System command to launch a web browser.
  private String launchBrowserCommand = "";

  // Indicates the timeout for the site.
  private int webServerTimeout = DEFAULT_WEB_TIMEOUT;

  // SSLcertificate string
  private String sslCertificate = "";

  // firewall_server string
  private String firewallServer = "";

  // firewall_type string
  private String firewallType = "";

  // firewall_user string
  private String firewallUser = "";

  // firewall_password string
  private String firewallPassword = "";

  // firewall_port string
  private String firewallPort = "";

  // proxy_auto string
  private String proxyAuto = "";

  // proxy_authscheme string
  private String proxyAuthScheme = "";

  // proxy_ssltype string
  private String proxySslType = "";

  // proxy_server string
  private String proxyServer = "";

  // proxy_user string
  private String proxyUser = "";

  // proxy_password string
  private String proxyPassword = "";

  // proxy_port string
  private String proxyPort = "";

  // recordtofile string
  private String recordToFile = "";
  
  /**
   * Starts true, and only setFollowRedirects changes it.
   */
  private boolean followRedirects = true;
  
  // Set from the is_external setting.
  private boolean debugEnabled = false;

  /**
   * Shared request object kept between calls, starting as null.
   */
  private HttpRequest httpSession;
  
  /**
   * Label for the request, starting empty. Its setter maps null to an empty string.
   */
  private String requestLabel = "";
  /**
   * Resource owner id, starting empty. Its setter maps null to an empty string.
   */
  private String resourceOwnerId = "";
  /**
   * Resource server, starting empty. Its setter maps null to an empty string.
   */
  private String resourceServer = "";

  /**
   * Both factories call this with the parsed is_external setting, with a false fallback.
   */
  public void setDebugEnabled(boolean value) {
    debugEnabled = value;
  }

  public boolean isDebugEnabled() {
    return debugEnabled;
  }
}
