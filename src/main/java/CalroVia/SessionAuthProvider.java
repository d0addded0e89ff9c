/*
 * Supports session-cookie authentication for a connection. Session validity checks delegate to
 * SessionValidator. The reset and store handlers are SessionHandler instances that differ only in
 * whether expired session values are cleared first. Each handler runs a query with one
 * SessionCredentials object acting both as the configurer and as the record handler. handle
 * captures the session id, user token and user from returned rows. execute runs the connection
 * setup, reads the X-UserToken header and JSESSIONID cookie it produces, computes the expiry and
 * stores a persisted credentials token on the connection.
 */
package CalroVia;

/**
 * Session-based authentication: after login, the session cookie and the user token
 * are read and stored as a persisted credentials token on the connection.
 */
public class SessionAuthProvider implements AuthProvider {

    /**
     * The user-token and session-id names are used both as connection option keys and as row field
     * names, and both appear in TOKEN_FORMAT.
     */
    public static final String USER_TOKEN_PARAM = "_usertoken";

    public static final String SESSION_ID_PARAM = "_jsessionid";

    @Override
    public boolean isSessionValid(Connection2 c) {
        return SessionValidator.isValid(c);
    }
    
    /**
     * Checks if the session is active.
     * 
     * @param c
     * @return {@code true} when the session is active.
     */
    public static boolean checkSession(Connection2 c) {
        return SessionValidator.isValid(c);
    }

    /**
     * Runs the query with a {@link SessionCredentials} handler.
     *
     */
    static class SessionHandler implements AuthConfigurer {

        /**
         * true for the reset handler and false for the store handler.
         */
        private final boolean clearExpired;

        public SessionHandler(boolean clearExpired) {
            this.clearExpired = clearExpired;
        }

        @Override
        public void execute(DataConnection session) throws ServiceException {
            SessionCredentials result = new SessionCredentials(clearExpired);
            // The same instance is passed both as the configurer and as the record handler, so
            // handle and execute share its sessionId, userToken and userKey fields.
            session.executeQueryWithFlags(result, session.getOutput(), result);
        }

        @Override
        public String getName() {
            return null;
        }

    }

    /**
     * Configures the session credentials.
     *
     */
    static class SessionCredentials implements AuthConfigurer, RecordHandler {

        /**
         * Expands to "_jsessionid={0};_usertoken={1};". The call below supplies jSessionValue and
         * userTokenValue as the two values.
         */
        private final static String TOKEN_FORMAT = SESSION_ID_PARAM + "={0};" + USER_TOKEN_PARAM + "={1};";

        /**
         * Date pattern for the second read of SESSION_EXPIRES_AT, after the connection setup has
         * run.
         */
        private final static String EXPIRY_FORMAT = "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'";

        private final boolean clearExpired;

        /**
         * These three fields are null until handle receives a row.
         */
        private String sessionId;

        private String userToken;

        private String userKey;

        public SessionCredentials(boolean clearExpired) {
            this.clearExpired = clearExpired;
        }

        @Override
        public void execute(DataConnection session) throws ServiceException {
            Connection2 connection = (Connection2) session.getProperty("connection");

            ChoiceRecord outParameters = session.newRecord();
            // The caller's input fields are copied into outParameters, which the connection setup
            // then fills with response headers and cookies.
            StringUtils.copyFields(session.getInput(), outParameters, false);
            DateFormatter expiresAt = null;
            String expiresAtSetting = (String) connection.getConnectionProperties().get("SESSION_EXPIRES_AT");
            if (expiresAtSetting != null)
                expiresAt = DateFormatter.parse(expiresAtSetting, true, false);

            if (clearExpired) {
                DateFormatter now = DateFormatter.now();
                // Stored session values are wiped when no expiry is known or when compareTo
                // returns anything other than 1.
                if (expiresAt == null || expiresAt.compareTo(now) != 1) {
                    // clear previously obtained session values
                    connection.setOption(SESSION_ID_PARAM, "");
                    connection.setOption(USER_TOKEN_PARAM, "");
                    MetaDataUtils.setValueOnConnection(connection, "Cookies", null);
                    MetaDataUtils.setValueOnConnection(connection, "X-UserToken", null);
                }
            }

            ((ResultSettings) session.getInput()).setFlag(true);
            // The input's flag is raised only while this empty-named value is written, and reset
            // right after it.
            session.getInput().setValue("", "true");
            // reset
            ((ResultSettings) session.getInput()).setFlag(false);

            ServiceNowConnectionSetup.configureConnection(session, outParameters);
            String userTokenValue = "";
            String jSessionValue = "";
            // check out headers
            for (int i = 0; i < outParameters.countValues("header:name"); i++) {
                // The first header named X-UserToken, compared case-insensitively, wins;
                // userTokenValue stays empty if there is none.
                if (StringUtils.equalsIgnoreCase(outParameters.getValueAt("header:name", i), "X-UserToken")) {
                    userTokenValue = outParameters.getValueAt("header:value", i);
                    break;
                }
            }
            for (int i = 0; i < outParameters.countValues("cookiename"); i++) {
                // Likewise, the first JSESSIONID cookie supplies the session value, which stays
                // empty when absent.
                if (StringUtils.equalsIgnoreCase(outParameters.getValueAt("cookiename", i), "JSESSIONID")) {
                    jSessionValue = outParameters.getValueAt("cookievalue", i);
                    break;
                }
            }

            // read the expiry time again
            String expiresAtSetting2 = (String) connection.getConnectionProperties().get("SESSION_EXPIRES_AT");
            // If the setting is missing now, the expiry parsed before setup is kept for the
            // calculations below.
            if (expiresAtSetting2 != null)
                expiresAt = DateFormatter.parse(expiresAtSetting2, EXPIRY_FORMAT, true);
            if (expiresAt != null) {
                DateFormatter now = DateFormatter.now();
                // Remaining lifetime in milliseconds unless _override_expiresin is set. For
                // example, an expiry 60000 ms after now gives "60000"; a past expiry gives a
                // negative number.
                connection.setOption("credentialsexpiresin", StringUtils.valueOrDefault(
                        connection.getString("_override_expiresin"), expiresAt.getMillis() - now.getMillis() + ""));
                connection.setOption("_persist_expiresin", (expiresAt.getMillis() - now.getMillis()) + "");
                connection.setOption("_persist_credentials_timestamp", System.currentTimeMillis() + "");
            }

            // Falls back to the connection option when no row supplied a session id; the token is
            // stored only if one of them is non-null.
            if (sessionId == null)
                sessionId = connection.getString(SESSION_ID_PARAM);
            if (sessionId != null) {
                String token = SessionValidator.format(TOKEN_FORMAT, 
                        new String[] { jSessionValue, userTokenValue }, sessionId, userToken, userKey);
                connection.setOption("_persist_credentialstoken", (Object) token);
            }
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void handle(ChoiceRecord r) throws ServiceException {
            // Each row overwrites all three fields, so the last row handled decides the values.
            sessionId = r.getValue(SESSION_ID_PARAM);
            userToken = r.getValue(USER_TOKEN_PARAM);
            userKey = r.getValue("user");
        }
    }

    @Override
    public AuthConfigurer createResetHandler() {
        return new SessionHandler(true);
    }

    @Override
    public AuthConfigurer createStoreHandler() {
        return new SessionHandler(false);
    }

}
