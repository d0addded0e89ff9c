package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auth schemes through the driver against the ServiceNow stand-in and the identity provider
 * stand-in (stubs/idp/IdpStub.java, started here; users admin/sso-admin, itil/sso-itil).
 */
class AuthTest {
    private static final String CLIENT = "OAuthClientId=calrovia-client;OAuthClientSecret=calrovia-secret;";
    private static final List<String> IDP_REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static Process idp;
    private static String idpUrl;

    @TempDir
    Path dir;

    @BeforeAll
    static void startIdp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        idp = new ProcessBuilder(java, "stubs/idp/IdpStub.java", String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(idp.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("IdP stand-in on")) {
            throw new IllegalStateException("The IdP stand-in did not start: " + line);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String request; (request = out.readLine()) != null; ) {
                    IDP_REQUESTS.add(request);
                }
            } catch (Exception e) {
                // the stand-in ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        idpUrl = "http://127.0.0.1:" + port;
    }

    @AfterAll
    static void stopIdp() {
        idp.destroy();
    }

    private static Connection connect(String properties) throws Exception {
        return DriverManager.getConnection("jdbc:servicenow:" + StandIn.url() + properties);
    }

    /** The first incident number of the SELECT through a connection with the properties. */
    private static String firstNumber(String properties) throws Exception {
        try (Connection c = connect(properties);
             ResultSet rows = c.createStatement().executeQuery("SELECT number FROM incident ORDER BY number LIMIT 1")) {
            assertTrue(rows.next());
            return rows.getString(1);
        }
    }

    private static String error(String properties) {
        return assertThrows(SQLException.class, () -> firstNumber(properties)).getMessage();
    }

    private static Properties load(Path file) throws Exception {
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            saved.load(in);
        }
        return saved;
    }

    // ---------------------------------------------------------------- one test a scheme

    @Test
    void oauthPasswordGetsATokenAndReadsRows() throws Exception {
        assertEquals("INC0000001", firstNumber("AuthScheme=OAuthPassword;User=admin;Password=admin;" + CLIENT));
    }

    @Test
    void oauthCodeWithPkceSignsInWithTheVerifierAndKeepsTheToken() throws Exception {
        String oauth = "AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=" + dir.resolve("oauth.txt")
                + ";CallbackURL=http://localhost:33333;" + CLIENT;
        Matcher url = Pattern.compile("sign in at (\\S+) and").matcher(error(oauth));
        assertTrue(url.find());
        assertTrue(url.group(1).contains("code_challenge_method=S256"));
        // the user signs in at the authorization URL; ServiceNow sends the code to the callback
        HttpResponse<String> signIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url.group(1)))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        String code = signIn.headers().firstValue("Location").orElseThrow().replaceAll(".*code=", "");
        assertEquals("INC0000001", firstNumber(oauth + "OAuthVerifier=" + code));
        assertFalse(load(dir.resolve("oauth.txt")).getProperty("OAuthAccessToken", "").isEmpty());
        // a later connection reads the kept token: no verifier needed
        assertEquals("INC0000001", firstNumber(oauth));
    }

    @Test
    void oauthJwtSignsTheAssertionWithTheCertificate() throws Exception {
        Path store = dir.resolve("jwt.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "jwt",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=calrovia-jwt", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "secret123").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        assertEquals("INC0000001", firstNumber("AuthScheme=OAuthJWT;OAuthJWTCert=" + store + ";OAuthJWTCertType=PFXFILE;"
                + "OAuthJWTCertPassword=secret123;OAuthJWTSubject=itil;" + CLIENT));
    }

    @Test
    void oktaSignsInAtTheIdp() throws Exception {
        assertEquals("INC0000001", firstNumber("AuthScheme=OKTA;User=admin;Password=sso-admin;SSOLoginUrl=" + idpUrl + "/home/servicenow/app/sso/saml"));
        assertTrue(IDP_REQUESTS.contains("POST /api/v1/authn"));
        // a password with a quote and a backslash is sent as JSON text
        assertEquals("INC0000001", firstNumber("AuthScheme=OKTA;User=joe.employee;Password='sso\"joe\\1';SSOLoginUrl=" + idpUrl + "/home/servicenow/app/sso/saml"));
    }

    @Test
    void adfsSignsInAtTheIdp() throws Exception {
        assertEquals("INC0000001", firstNumber("AuthScheme=ADFS;User=admin;Password=sso-admin;SSOLoginUrl=" + idpUrl + "/adfs/ls/IdpInitiatedSignOn.aspx"));
    }

    @Test
    void pingFederateSignsInAtTheIdp() throws Exception {
        assertEquals("INC0000001", firstNumber("AuthScheme=PingFederate;User=itil;Password=sso-itil;SSOLoginUrl=" + idpUrl + "/idp/startSSO.ping"));
    }

    @Test
    void oneLoginGetsTheAssertionFromItsApi() throws Exception {
        assertEquals("INC0000001", firstNumber("AuthScheme=OneLogin;User=admin;Password=sso-admin;SSOLoginUrl=" + idpUrl
                + ";SSOProperties='OAuthClientId=onelogin-client;OAuthClientSecret=onelogin-secret;Subdomain=calrovia;AppId=123456'"));
        assertEquals("INC0000001", firstNumber("AuthScheme=OneLogin;User=joe.employee;Password='sso\"joe\\1';SSOLoginUrl=" + idpUrl
                + ";SSOProperties='OAuthClientId=onelogin-client;OAuthClientSecret=onelogin-secret;Subdomain=calrovia;AppId=123456'"));
    }

    @Test
    void cyberArkSignsInThroughItsChallenges() throws Exception {
        assertEquals("INC0000001", firstNumber("UseSSO=true;SSOProvider=CyberArk;User=admin;Password=sso-admin;SSOLoginUrl=" + idpUrl + "/run?appkey=servicenow"));
        assertTrue(IDP_REQUESTS.contains("POST /Security/AdvanceAuthentication"));
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    void anExpiredSavedTokenIsRefreshed() throws Exception {
        Path file = dir.resolve("saved.txt");
        String oauth = "AuthScheme=OAuthPassword;User=admin;Password=admin;InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=" + file + ";" + CLIENT;
        firstNumber(oauth);
        Properties first = load(file);
        first.setProperty("OAuthTokenTimestamp", "1000");
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            first.store(out, null);
        }
        firstNumber(oauth);
        Properties second = load(file);
        assertNotEquals(first.getProperty("OAuthAccessToken"), second.getProperty("OAuthAccessToken"));
        // the stand-in keeps the refresh token on a refresh_token grant (a password grant makes a new one)
        assertEquals(first.getProperty("OAuthRefreshToken"), second.getProperty("OAuthRefreshToken"));
    }

    @Test
    void aRedirectKeepsTheCredentialsAndHeadersOnlyOnTheSameHost() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals("/echo")) {
                exchange.getResponseHeaders().add("Location", (path.equals("/other") ? "http://localhost:" + port : "") + "/echo");
                exchange.sendResponseHeaders(307, -1);
            } else {
                byte[] seen = (exchange.getRequestHeaders().getFirst("Authorization") + "|" + exchange.getRequestHeaders().getFirst("X-Key")).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, seen.length);
                exchange.getResponseBody().write(seen);
            }
            exchange.close();
        });
        server.start();
        try {
            StringBuilder seen = new StringBuilder();
            for (String path : new String[] {"/same", "/other"}) {
                CalroVia.HttpRequest request = new CalroVia.HttpRequest();
                request.setUrl("http://127.0.0.1:" + port + path);
                request.setAuthorization("Bearer t");
                request.getHeaders().put("X-Key", "k");
                request.setFollowRedirects(true);
                seen.append(new HttpCall(request, true).send("GET")).append(' ');
            }
            assertEquals("Bearer t|k null|null ", seen.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aWrongClientSecretOrPasswordGivesTheTokenError() {
        assertTrue(error("AuthScheme=OAuthPassword;User=admin;Password=admin;OAuthClientId=calrovia-client;OAuthClientSecret=wrong")
                .contains("Failed to get the OAuth access token: Client authentication failed"));
        assertTrue(error("AuthScheme=OAuthPassword;User=admin;Password=wrong;" + CLIENT)
                .contains("Failed to get the OAuth access token: Invalid username or password"));
    }

    @Test
    void oauthJwtWithoutSubjectIsRefused() {
        assertEquals("'OAuthJWTSubject' connection property is required for 'OAuthJWT' auth scheme.",
                error("AuthScheme=OAuthJWT;OAuthJWTCert=/nowhere.p12;" + CLIENT));
    }

    @Test
    void anUnknownAuthSchemeIsRefused() {
        assertTrue(error("AuthScheme=Kerberos;User=admin;Password=admin").startsWith("'Kerberos' is not a valid value for 'AuthScheme' connection property."));
    }

    @Test
    void aWrongIdpPasswordGivesTheProvidersError() {
        assertEquals("Okta authentication failed: Authentication failed",
                error("AuthScheme=OKTA;User=admin;Password=wrong;SSOLoginUrl=" + idpUrl + "/home/servicenow/app/sso/saml"));
        assertTrue(error("UseSSO=true;SSOProvider=CyberArk;User=admin;Password=sso-admin").contains("'SSOLoginUrl' connection property is required."));
    }

    @Test
    void autoWithAnSsoLoginUrlSignsInAtOkta() throws Exception {
        assertEquals("INC0000001", firstNumber("AuthScheme=Auto;User=admin;Password=sso-admin;SSOLoginUrl=" + idpUrl + "/home/servicenow/app/sso/saml"));
    }

    @Test
    void aSessionIsReusedByALaterConnection() throws Exception {
        String okta = "AuthScheme=OKTA;User=admin;SSOLoginUrl=" + idpUrl + "/home/servicenow/app/sso/saml;";
        String sessionId;
        String userToken;
        try (Connection c = connect(okta + "Password=sso-admin")) {
            c.createStatement().executeQuery("SELECT number FROM incident LIMIT 1").close();
            Session session = ((JdbcConnection) c).getConnection().getSession();
            String cookie = (String) ((java.util.Hashtable) MetaDataUtils.getStoredValue(session, "Cookies")).get("JSESSIONID");
            sessionId = cookie.split(";")[0];
            userToken = (String) MetaDataUtils.getStoredValue(session, "X-UserToken");
        }
        int signIns = Collections.frequency(IDP_REQUESTS, "POST /api/v1/authn");
        // the IdP password is wrong now: only the kept session can sign this connection in
        assertEquals("INC0000001", firstNumber(okta + "Password=wrong;_jsessionid=" + sessionId + ";_usertoken=" + userToken));
        assertEquals(signIns, Collections.frequency(IDP_REQUESTS, "POST /api/v1/authn"));
    }
}
