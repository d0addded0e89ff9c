/*
 * Authenticates a user against the host of the SSOLoginUrl setting and returns the SAML response
 * from that login page. A token kept in the connection's session is reused, and the multi-factor
 * flow runs only while it reports itself expired. The flow calls StartAuthentication, then
 * AdvanceAuthentication for each challenge, answering with the password, a supplied answer, or an
 * out-of-band start followed by polling. Every request goes through sendRequest, which copies any
 * .ASPXAUTH cookie in a response into the shared token. The final page is fetched with that
 * cookie.
 */
package CalroVia;

import java.util.Map;

public class CyberArkAuthenticator implements AuthScheme {

  private static final String PROVIDER_NAME = "CyberArk";
  private static final String TOKEN_ATTRIBUTE = "CyberArkToken";

  /** Monitor used to wait between polls of an out-of-band challenge. */
  private static final Object LOCK = new Object();

  /**
   * Set by authenticate and then read by every private instance method, so those helpers work only
   * after authenticate has assigned both fields.
   */
  private Connection2 connection;
  private AuthToken token;

  @Override
  public String authenticate(DataConnection props) throws ServiceException {
    connection = (Connection2)props.getProperty("connection");
    Session session = connection.getSession();
    // A token already in the session is reused, so later calls in the same session can skip the
    // challenge flow.
    token = (AuthToken)session.get(TOKEN_ATTRIBUTE);

    ConnectionSettings settings = new ConnectionSettings(connection);
    String providerUrl = settings.getSetting("SSOLoginUrl");
    String user = settings.getUser();
    String password = settings.getPassword();
    String mfaType = settings.getSetting("MFAType");
    String answer = settings.getAnswer();
    // The setting is read in seconds and turned into milliseconds: 90 gives 90000, and a negative
    // value is clamped to 0.
    long mfaTimeout = Math.max(StringUtils.toInt(settings.getSetting("MFATimeout"), 60), 0) * 1000L;
    int pollingInterval = Math.max(StringUtils.toInt(settings.getSetting("_InternalMFAPollingInterval"), 5), 0) * 1000;
    if (StringUtils.isNullOrEmpty(providerUrl)) {
      throw ErrorCodes.create(PROVIDER_NAME, "'{0}' connection property is required.", new Object[]{"SSOLoginUrl"});
    }
    if (StringUtils.isNullOrEmpty(user)) {
      throw ErrorCodes.create(PROVIDER_NAME, "'{0}' connection property is required.", new Object[]{"user"});
    }

    ParsedUrl parsedUrl;
    try {
      parsedUrl = new ParsedUrl(providerUrl);
    } catch (Exception e) {
      throw new ServiceWrapperException(e);
    }
    // Only the scheme and host are kept, with no port or path; the API paths are appended to this
    // base.
    String baseUrl = parsedUrl.getScheme() + "://" + parsedUrl.getHost();
    if (token == null) {
      token = new AuthToken(connection, baseUrl);
    }

    if (token.isExpired()) {
      performMfa(baseUrl, user, password, mfaType, answer, mfaTimeout, pollingInterval);
    }

    String result = fetchPage(providerUrl);
    // Stored after fetchPage so that a cookie picked up on any request in the flow stays in the
    // session.
    session.put(TOKEN_ATTRIBUTE, token);
    return result;
  }

  private void performMfa(String baseUrl, String user, String password, String mfaType, String answer, long mfaTimeout, int pollingInterval) throws ServiceException {
    JsonReader start = startAuthentication(baseUrl, user);
    String tenantId = extractField(start, "$['Result']['TenantId']");
    String sessionId = extractField(start, "$['Result']['SessionId']");
    // Selecting the array positions the reader so that size() returns the number of challenges.
    start.select("$['Result']['Challenges']");

    for (int c = 0, challengeCount = start.size(); c < challengeCount; c++) {
      String upMechanismId = null;
      String oobMechanismName = null;
      String oobMechanismId = null;
      start.select("$['Result']['Challenges'][" + c + "]['Mechanisms']");
      for (int m = 0, mechanismCount = start.size(); m < mechanismCount; m++) {
        String mechanismName = extractField(start, "$['Result']['Challenges'][" + c + "]['Mechanisms'][" + m + "]['Name']");
        String mechanismId = extractField(start, "$['Result']['Challenges'][" + c + "]['Mechanisms'][" + m + "]['MechanismId']");
        // A UP mechanism is tracked separately and, when present, takes priority over any
        // out-of-band choice for that challenge.
        if (StringUtils.equals(mechanismName, "UP")) {
          upMechanismId = mechanismId;
        } else if (StringUtils.equals(mechanismName, mfaType) || StringUtils.isNullOrEmpty(oobMechanismId)) {
          oobMechanismId = mechanismId;
          oobMechanismName = mechanismName;
        }
      }

      if (upMechanismId != null) {
        advanceAuthentication(baseUrl, "Answer", password, upMechanismId, sessionId, tenantId);
      } else if (oobMechanismId != null) {
        if (StringUtils.isNullOrEmpty(answer)) {
          connection.getLogger().log(2, LogCategory.AUTHENTICATION, StringUtils.format("Initiating out-of-band mechanism '{0}'.", oobMechanismName));
          boolean authenticated = false;
          advanceAuthentication(baseUrl, "StartOOB", null, oobMechanismId, sessionId, tenantId);

          connection.log(2, LogCategory.AUTHENTICATION, "Polling API until the challenge is completed through user interaction or the value specified for MFATimeout is exceeded.");
          // The do-while polls at least once even when the timeout is 0, and the deadline is
          // checked only after each poll.
          long deadline = System.currentTimeMillis() + mfaTimeout;
          int interval = pollingInterval;
          do {
            StringUtils.waitOn(LOCK, interval);
            String advanceStatus = advanceAuthentication(baseUrl, "Poll", null, oobMechanismId, sessionId, tenantId);
            // Either a StartNextChallenge summary or a cookie that sendRequest has already stored
            // on the token counts as completion.
            if (StringUtils.equals(advanceStatus, "StartNextChallenge") || token.getCookieValue() != null) {
              authenticated = true;
              break;
            }
          } while (System.currentTimeMillis() < deadline);

          if (!authenticated) {
            throw ErrorCodes.create(PROVIDER_NAME, "Failed to authenticate with specified MFAType.", new Object[0]);
          }
        } else {
          try {
            advanceAuthentication(baseUrl, "Answer", answer, oobMechanismId, sessionId, tenantId);
          } catch (Exception e) {
            connection.getLogger().log(1, LogCategory.AUTHENTICATION, e);
            // A rejected answer restarts the whole flow with a new session and no answer, so the
            // retry polls out-of-band instead. Because the answer is null, the retry cannot reach
            // this branch again. The return stops the loop from using the old session.
            performMfa(baseUrl, user, password, mfaType, null, mfaTimeout, pollingInterval);
            return;
          }
        }
      } else {
        throw ErrorCodes.create(PROVIDER_NAME, "Failed to resolve a supported mechanism for a challenge. Verify mechanisms enabled for all configured challenges. If you have configured MFA, specify the name of the enabled mechanism as the value of MFAType.", new Object[0]);
      }
    }
  }

  private JsonReader startAuthentication(String baseUrl, String user) throws ServiceException {
    HttpRequest request = createRequest(connection);
    request.setUrl(baseUrl + "/Security/StartAuthentication");
    JsonBuilder body = new JsonBuilder();
    body.put("/json/Version", "1.0", AggregateType.STRING);
    body.put("/json/User", user, AggregateType.STRING);
    return parseResponse(sendRequest(connection, request, "POST", body.toString(), token));
  }

  private String advanceAuthentication(String baseUrl, String action, String answer, String mechanismId, String sessionId, String tenantId) throws ServiceException {
    HttpRequest request = createRequest(connection);
    request.setUrl(baseUrl + "/Security/AdvanceAuthentication");
    JsonBuilder body = new JsonBuilder();
    body.put("/json/Action", action, AggregateType.STRING);
    // StartOOB and Poll pass a null answer, so the Answer field is left out of their bodies.
    if (!StringUtils.isNullOrEmpty(answer)) {
      body.put("/json/Answer", answer, AggregateType.STRING);
    }
    body.put("/json/MechanismId", mechanismId, AggregateType.STRING);
    body.put("/json/SessionId", sessionId, AggregateType.STRING);
    body.put("/json/TenantId", tenantId, AggregateType.STRING);
    body.put("/json/PersistentLogin", StringUtils.booleanToString(true), AggregateType.BOOLEAN);
    // parseResponse throws unless success is true, so only a successful step's Result.Summary is
    // returned, or null if it is absent.
    return extractField(parseResponse(sendRequest(connection, request, "POST", body.toString(), token)), "$['Result']['Summary']");
  }

  private String fetchPage(String url) throws ServiceException {
    HttpRequest request = createRequest(connection);
    request.setUrl(url);
    request.getCookies().put(".ASPXAUTH", token.getCookieValue());
    // With no redirects allowed, a bounce back to login fails the send, and a message containing
    // 302 is reported as an authentication failure.
    request.setMaxRedirects(0);
    try {
      return IdpUtils.extractSamlResponse(sendRequest(connection, request, "GET", null, token));
    } catch (Exception e) {
      if (StringUtils.contains(StringUtils.getMessage(e), "302", true)) {
        throw new AuthException(PROVIDER_NAME, ErrorFactory.localize("Failed to authenticate. Verify credentials and restart the authentication."));
      }
      throw e;
    }
  }

  protected static HttpRequest createRequest(Connection2 connection) throws ServiceException {
    HttpRequest request = new HttpRequest(null, connection.getHeaders());
    request.setAuthorizationMode("none");
    request.setContentType("application/json");
    // Headers and cookies inherited from the connection that are named Answer, Auth or value are
    // stripped before sending.
    String[] sensitiveKeys = {"Answer", "Auth", "value"};
    StringUtils.removeKeys(request.getHeaders(), sensitiveKeys);
    StringUtils.removeKeys(request.getCookies(), sensitiveKeys);
    request.setFollowRedirects(true);
    request.setVerifyPeer(true);
    return request;
  }

  protected static String sendRequest(Connection2 connection, HttpRequest request, String method, String body, AuthToken authToken) throws ServiceException {
    HttpCall call = new HttpCall(request, true);
    call.setBody(body);
    try {
      String response = call.send(method);
      Map<?, ?> responseHeaders = call.getCookies();
      if (call.getCookies() != null) {
        // Only the .ASPXAUTH cookie is read from the response cookies; it is parsed again so that
        // name and value are split before being put on the token.
        String aspxAuth = (String)responseHeaders.get(".ASPXAUTH");
        if (!StringUtils.isNullOrEmpty(aspxAuth)) {
          Cookie cookie = Cookie.parse(".ASPXAUTH=" + aspxAuth);
          if (cookie != null && !StringUtils.isNullOrEmpty(cookie.getName())) {
            authToken.set(cookie.getName(), cookie.getValue());
          }
        }
      }

      return response;
    } finally {
      // A failure while closing is logged and swallowed, so it cannot replace the returned
      // response or an exception from send.
      try {
        call.close();
      } catch (Exception e) {
        connection.getLogger().log(1, LogCategory.AUTHENTICATION, e);
      }
    }
  }

  private static JsonReader parseResponse(String response) throws ServiceException {
    JsonReader reader = new JsonReader();
    reader.setLenient(true);
    reader.load(response);
    reader.validate();
    checkSuccess(reader);
    return reader;
  }

  private static void checkSuccess(JsonReader reader) throws ServiceException {
    String success = extractField(reader, "$['success']");
    // When success is not true, ErrorCode is used as the error code, falling back to the provider
    // name.
    if (!StringUtils.matchesBoolean(success, true)) {
      String errorCode = StringUtils.valueOrDefault(extractField(reader, "$['ErrorCode']"), PROVIDER_NAME);
      String message = extractField(reader, "$['Message']");
      throw new ServiceException(errorCode, message);
    }
  }

  /**
   * Returns null for an absent path. Because select moves the reader, callers always pass absolute
   * paths.
   */
  private static String extractField(JsonReader reader, String path) {
    if (reader.exists(path)) {
      reader.select(path);
      return StringUtils.normalize(reader.getValue(), true);
    }
    return null;
  }

}
