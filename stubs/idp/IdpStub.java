/*
 * IdpStub: one plain stand-in for the identity providers the CalroVia driver signs in at
 * (Okta, ADFS, OneLogin, PingFederate, CyberArk), for running and testing the driver's single
 * sign-on on one machine. It is NONE of those products: it serves only the calls the driver's
 * files make, checks the user's name and password, and answers with an unsigned SAMLResponse
 * whose NameID is that user (the ServiceNow stand-in signs in the NameID user). Nothing more.
 *
 * Run:    java stubs/idp/IdpStub.java PORT      (JDK 17, nothing else; listens on 127.0.0.1:PORT)
 *         It prints "IdP stand-in on http://127.0.0.1:PORT", then one line per request.
 * Users:  admin / sso-admin, itil / sso-itil, joe.employee / sso"joe\1 (the NameID is the user name).
 *
 * Endpoints, by provider (the SSOLoginUrl to give the driver in brackets):
 *   Okta          POST /api/v1/authn {"username","password"} -> {"status":"SUCCESS","sessionToken"}
 *                 GET  /home/servicenow/app/sso/saml?onetimetoken=T -> page posting the SAMLResponse
 *                 [http://127.0.0.1:PORT/home/servicenow/app/sso/saml]
 *   ADFS          POST /adfs/ls/IdpInitiatedSignOn.aspx UserName, Password, AuthMethod=FormsAuthentication
 *                 -> page posting the SAMLResponse   [http://127.0.0.1:PORT/adfs/ls/IdpInitiatedSignOn.aspx]
 *   PingFederate  GET  /idp/startSSO.ping?PartnerSpId=.. -> login form (action /idp/resume.ping) and a PF cookie
 *                 POST /idp/resume.ping pf.username, pf.pass with the PF cookie -> page posting the SAMLResponse
 *                 [http://127.0.0.1:PORT/idp/startSSO.ping]
 *   OneLogin      POST /auth/oauth2/v2/token, Basic onelogin-client:onelogin-secret -> {"access_token"}
 *                 POST /api/2/saml_assertion, Bearer, {"username_or_email","password","app_id":"123456",
 *                 "subdomain":"calrovia"} -> {"message":"Success","data":SAMLResponse}  [http://127.0.0.1:PORT]
 *   CyberArk      POST /Security/StartAuthentication {"User"} -> TenantId, SessionId, one challenge (UP)
 *                 POST /Security/AdvanceAuthentication {"Action":"Answer","Answer":password,..}
 *                 -> Set-Cookie .ASPXAUTH, Summary LoginSuccess
 *                 GET  /run?appkey=.. with the .ASPXAUTH cookie -> page posting the SAMLResponse (else 302)
 *                 [http://127.0.0.1:PORT/run?appkey=servicenow]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class IdpStub {
    static final Map<String, String> USERS = Map.of("admin", "sso-admin", "itil", "sso-itil", "joe.employee", "sso\"joe\\1");
    final Map<String, String> grants = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("IdP stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        IdpStub stub = new IdpStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        System.out.println(x.getRequestMethod() + " " + path);
        System.out.flush();
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        String[] resp;
        try {
            resp = route(x, path, q, body);
        } catch (RuntimeException e) {
            resp = new String[] {"400", "text/plain", String.valueOf(e.getMessage())};
        }
        byte[] bytes = resp[2].getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", resp[1] + "; charset=utf-8");
        x.sendResponseHeaders(Integer.parseInt(resp[0]), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) x.getResponseBody().write(bytes);
        x.close();
    }

    String[] route(HttpExchange x, String path, Map<String, String> q, String body) {
        String auth = Objects.toString(x.getRequestHeaders().getFirst("Authorization"), "");
        switch (path) {
            case "/api/v1/authn": {
                String user = check(json(body, "username"), json(body, "password"));
                if (user == null) return jsonResp(401, "{\"errorCode\":\"E0000004\",\"errorSummary\":\"Authentication failed\"}");
                return jsonResp(200, "{\"status\":\"SUCCESS\",\"sessionToken\":\"" + grant(user) + "\"}");
            }
            case "/adfs/ls/IdpInitiatedSignOn.aspx": {
                Map<String, String> f = form(body);
                String user = check(f.get("UserName"), f.get("Password"));
                if (user == null) return html(200, "<form method=\"post\"><p id=\"errorText\">Incorrect user ID or password.</p>"
                    + "<input name=\"UserName\"><input name=\"Password\" type=\"password\"></form>");
                return samlPage(user);
            }
            case "/idp/startSSO.ping": {
                x.getResponseHeaders().add("Set-Cookie", "PF=" + grant("") + "; Path=/; HttpOnly");
                return html(200, "<form method=\"POST\" action=\"/idp/resume.ping\"><input name=\"pf.username\">"
                    + "<input type=\"password\" name=\"pf.pass\"><input type=\"hidden\" name=\"pf.ok\"></form>");
            }
            case "/idp/resume.ping": {
                Matcher m = Pattern.compile("PF=([^;\\s]+)").matcher(Objects.toString(x.getRequestHeaders().getFirst("Cookie"), ""));
                if (!m.find() || !grants.containsKey(m.group(1))) return html(400, "<p>No PingFederate session: start at /idp/startSSO.ping.</p>");
                Map<String, String> f = form(body);
                String user = check(f.get("pf.username"), f.get("pf.pass"));
                if (user == null) return html(200, "<form method=\"POST\" action=\"/idp/resume.ping\"><p>We didn't recognize the username or password you entered.</p></form>");
                return samlPage(user);
            }
            case "/auth/oauth2/v2/token": {
                String expected = "Basic " + Base64.getEncoder().encodeToString("onelogin-client:onelogin-secret".getBytes(UTF_8));
                if (!auth.equals(expected)) return jsonResp(401, "{\"status\":{\"error\":true,\"code\":401,\"type\":\"Unauthorized\",\"message\":\"Authentication Failure\"}}");
                return jsonResp(200, "{\"access_token\":\"" + grant("onelogin-client") + "\",\"token_type\":\"bearer\",\"expires_in\":36000}");
            }
            case "/api/2/saml_assertion": {
                if (!auth.startsWith("Bearer ") || !"onelogin-client".equals(grants.get(auth.substring(7)))) return jsonResp(401, "{\"message\":\"Unauthorized\"}");
                if (!"123456".equals(json(body, "app_id")) || !"calrovia".equals(json(body, "subdomain"))) return jsonResp(404, "{\"message\":\"App or subdomain not found\"}");
                String user = check(json(body, "username_or_email"), json(body, "password"));
                if (user == null) return jsonResp(401, "{\"message\":\"Authentication Failed: Invalid user credentials\"}");
                return jsonResp(200, "{\"message\":\"Success\",\"data\":\"" + saml(user) + "\"}");
            }
            case "/Security/StartAuthentication": {
                String user = json(body, "User");
                if (user == null || !USERS.containsKey(user)) return jsonResp(200, "{\"success\":false,\"Message\":\"Unknown user.\",\"ErrorCode\":\"CyberArk\"}");
                return jsonResp(200, "{\"success\":true,\"Result\":{\"TenantId\":\"ABC1234\",\"SessionId\":\"" + grant("session:" + user)
                    + "\",\"Challenges\":[{\"Mechanisms\":[{\"Name\":\"UP\",\"MechanismId\":\"mech-up\"}]}]}}");
            }
            case "/Security/AdvanceAuthentication": {
                String session = grants.get(Objects.toString(json(body, "SessionId"), ""));
                String user = session == null ? null : check(session.substring(8), json(body, "Answer"));
                if (user == null || !"Answer".equals(json(body, "Action"))) return jsonResp(200,
                    "{\"success\":false,\"Message\":\"Authentication (login or challenge) has failed. Please try again or contact your system administrator.\",\"ErrorCode\":\"CyberArk\"}");
                x.getResponseHeaders().add("Set-Cookie", ".ASPXAUTH=" + grant(user) + "; Path=/; HttpOnly");
                return jsonResp(200, "{\"success\":true,\"Result\":{\"Summary\":\"LoginSuccess\"}}");
            }
            case "/run": {
                Matcher m = Pattern.compile("\\.ASPXAUTH=([^;\\s]+)").matcher(Objects.toString(x.getRequestHeaders().getFirst("Cookie"), ""));
                String user = m.find() ? grants.get(m.group(1)) : null;
                if (user == null) {
                    x.getResponseHeaders().add("Location", "/login");
                    return html(302, "");
                }
                return samlPage(user);
            }
            default:
                if (path.startsWith("/home/")) {
                    String user = grants.remove(Objects.toString(q.get("onetimetoken"), ""));
                    if (user == null) return html(200, "<p>Sign in to Okta.</p>");
                    return samlPage(user);
                }
                return html(404, "<p>Not found.</p>");
        }
    }

    static String check(String user, String password) {
        return user != null && password != null && password.equals(USERS.get(user)) ? user : null;
    }

    String grant(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        grants.put(token, user);
        return token;
    }

    static String saml(String user) {
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
            + "<saml:Assertion><saml:Subject><saml:NameID>" + user + "</saml:NameID><saml:SubjectConfirmation><saml:SubjectConfirmationData NotOnOrAfter=\""
            + Instant.now().plusSeconds(300) + "\"/></saml:SubjectConfirmation></saml:Subject></saml:Assertion></samlp:Response>";
        return Base64.getEncoder().encodeToString(xml.getBytes(UTF_8));
    }

    static String[] samlPage(String user) {
        return html(200, "<form method=\"post\" action=\"/navpage.do\"><input type=\"hidden\" name=\"SAMLResponse\" value=\""
            + saml(user) + "\"/><noscript><input type=\"submit\" value=\"Continue\"/></noscript></form>");
    }

    static String[] html(int status, String body) {
        return new String[] {String.valueOf(status), "text/html", "<html><body>" + body + "</body></html>"};
    }

    static String[] jsonResp(int status, String body) {
        return new String[] {String.valueOf(status), "application/json", body};
    }

    /** A top-level string value of a flat JSON object (null when absent). */
    static String json(String body, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }
}
