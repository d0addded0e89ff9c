/*
 * ServiceNowStub: a small stand-in for a ServiceNow instance, for running and testing the CalroVia
 * driver on one machine. It is NOT ServiceNow and does not try to be: it serves only the REST calls
 * that the driver's files make, and computes every answer (filters, order, paging, aggregates,
 * writes) from JSON data files, keeping changes in memory (the files are never rewritten).
 *
 * Run:    java stubs/servicenow/ServiceNowStub.java PORT [DATA_DIR]        (JDK 17, nothing else)
 *         It listens on 127.0.0.1:PORT; the driver connects with URL=http://127.0.0.1:PORT.
 * Tests:  HttpServer s = ServiceNowStub.start(0, Path.of("stubs/servicenow/data"));
 *         int port = s.getAddress().getPort(); ... s.stop(0);   (each start has its own state)
 * Data:   DATA_DIR, else -Dservicenow.stub.data, else data/ beside this source file, else
 *         ./stubs/servicenow/data. NAME.json is the table NAME: an array of records with string
 *         values (empty fields may be left out). attachments/SYS_ID holds the bytes of a
 *         sys_attachment record. sys_dictionary gives each table's columns: their types,
 *         references (reference, reference_key), choices (sys_choice) and display field.
 *
 * Sign-in: users are sys_user rows with a user_password (never returned, not in sys_dictionary):
 *         admin/admin, itil/itil, beth.anglin/beth, joe.employee/joe; abel.tuter/abel is inactive
 *         and ava.kim/ava is locked out, so both are refused.
 *         OAuth client (oauth_entity): client_id calrovia-client, client_secret calrovia-secret,
 *         redirect_url http://localhost:33333 or http://127.0.0.1:33333.
 *
 * Endpoints (/api/now/v1/... and /api/now/... are the same; likewise /api/sn_sc/v1/...):
 *   GET, POST /api/now/table/{table}; GET, PUT, PATCH, DELETE /api/now/table/{table}/{sys_id}
 *       sysparm_query (encoded query: = != < <= > >= LIKE NOT LIKE STARTSWITH ENDSWITH IN NOT IN
 *       ISEMPTY ISNOTEMPTY, ^ ^OR ^NQ ORDERBY ORDERBYDESC, dot-walking a.b), sysparm_fields,
 *       sysparm_limit, sysparm_offset, sysparm_display_value=true|false|all,
 *       sysparm_exclude_reference_link; X-Total-Count. Database views (sys_db_view) read like
 *       tables. DELETE writes a sys_audit_delete row (tablename, documentkey, payload XML).
 *   GET /api/now/stats/{table}    sysparm_count, sysparm_{sum,avg,min,max}_fields,
 *                                 sysparm_group_by, sysparm_having, sysparm_query
 *   GET /api/now/ui/meta/{table}  columns and their choices (ChoiceValidator)
 *   POST /api/now/batch           rest_requests run one by one (BatchProcessor)
 *   POST /api/now/attachment/upload (multipart: table_name, table_sys_id, then the file part);
 *   GET /api/now/attachment?sysparm_query=..; GET /api/now/attachment/{sys_id}[/file]
 *   GET /api/sn_sc/servicecatalog/items; POST /api/sn_sc/servicecatalog/items/{sys_id}/add_to_cart;
 *   POST /api/sn_sc/servicecatalog/cart/submit_order (creates an sc_request)
 *   GET, POST /oauth_auth.do (code flow, state kept, PKCE S256/plain); POST /oauth_token.do
 *       (authorization_code, password, refresh_token, urn:ietf:params:oauth:grant-type:jwt-bearer)
 *   GET /navpage.do: JSESSIONID and glide_session_store cookies, "var g_ck = '...'" in the page.
 *   POST / or /navpage.do with a SAMLResponse form field signs in its NameID user (no signature check).
 * /api calls take Basic auth, a Bearer token from /oauth_token.do, or the JSESSIONID cookie
 * together with the X-UserToken header (the g_ck of navpage.do).
 * Note: the JDK server sends header names as "X-total-count"; HTTP header names are case-insensitive.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.text.DecimalFormat;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServiceNowStub {
    static final Set<String> SECRET = Set.of("user_password", "client_secret");
    static final List<String> AUTO = List.of("sys_created_on", "sys_created_by", "sys_updated_on", "sys_updated_by", "sys_mod_count");
    static final String[] OPS = {"ISNOTEMPTY", "ISEMPTY", "NOT LIKE", "NOT IN", "STARTSWITH", "ENDSWITH", "LIKE", "IN",
        "!=", "<=", ">=", "=", "<", ">"};
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter COOKIE_TS = DateTimeFormatter.ofPattern("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
    static final String JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Map<String, Col>> colCache = new HashMap<>();
    final Map<String, Long> counters = new HashMap<>();
    final Map<String, Grant> tokens = new HashMap<>(), refreshTokens = new HashMap<>(), codes = new HashMap<>(), sessions = new HashMap<>();
    final Map<String, List<Map<String, String>>> carts = new HashMap<>();
    final Map<String, String> cartIds = new HashMap<>();

    /** A token, refresh token, authorization code or session, with what it stands for. */
    static final class Grant {
        final String user, client, scope;
        long expires;
        String id, redirect, challenge, method, userToken;

        Grant(String user, String client, String scope, long seconds) {
            this.user = user;
            this.client = client;
            this.scope = scope;
            this.expires = System.currentTimeMillis() + seconds * 1000;
        }

        boolean valid() { return expires > System.currentTimeMillis(); }
    }

    /** A column, from sys_dictionary (or from a view's underlying table, renamed with its prefix). */
    static final class Col implements Cloneable {
        String name, srcTable, srcName, type, ref, refKey, label;
        int maxLength;
        boolean choice, mandatory, readOnly, display;

        Col(String table, Map<String, String> d) {
            name = srcName = d.get("element");
            srcTable = table;
            type = d.getOrDefault("internal_type", "string");
            ref = d.getOrDefault("reference", "");
            refKey = d.getOrDefault("reference_key", "").isEmpty() ? "sys_id" : d.get("reference_key");
            label = d.getOrDefault("column_label", name);
            String max = d.getOrDefault("max_length", "");
            maxLength = max.matches("\\d{1,9}") ? Integer.parseInt(max) : 0;
            choice = !d.getOrDefault("choice", "0").matches("0?");
            mandatory = "true".equals(d.get("mandatory"));
            readOnly = "true".equals(d.get("read_only"));
            display = "true".equals(d.get("display"));
        }

        boolean isRef() { return !ref.isEmpty(); }

        Col as(String newName) {
            try {
                Col c = (Col) clone();
                c.name = newName;
                return c;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ------------------------------------------------------------------ start

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/servicenow/ServiceNowStub.java PORT [DATA_DIR]");
            System.exit(2);
        }
        Path dir = args.length > 1 ? Path.of(args[1]) : defaultDataDir();
        logRequests = true;
        HttpServer server = start(Integer.parseInt(args[0]), dir);
        System.out.println("ServiceNow stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " (data " + dir.toAbsolutePath() + ")");
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port) with the data of dataDir. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        ServiceNowStub stub = new ServiceNowStub();
        stub.load(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", stub::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servicenow-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** Starts a stand-in with the default data directory. */
    public static HttpServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    static Path defaultDataDir() {
        String prop = System.getProperty("servicenow.stub.data");
        if (prop != null) return Path.of(prop);
        for (String arg : ProcessHandle.current().info().arguments().orElse(new String[0])) {
            Path dir = Path.of(arg).toAbsolutePath().resolveSibling("data");
            if (arg.endsWith("ServiceNowStub.java") && Files.isDirectory(dir)) return dir;
        }
        Path dir = Path.of("stubs/servicenow/data");
        return Files.isDirectory(dir) ? dir : Path.of("data");
    }

    void load(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) throw new FileNotFoundException("data directory not found: " + dir.toAbsolutePath());
        List<Path> paths = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.json")) {
            ds.forEach(paths::add);
        }
        Collections.sort(paths);
        for (Path p : paths) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Object o : (List<?>) Json.parse(Files.readString(p))) {
                Map<String, String> row = new LinkedHashMap<>();
                ((Map<?, ?>) o).forEach((k, v) -> row.put((String) k, str(v)));
                rows.add(row);
            }
            tables.put(p.getFileName().toString().replaceFirst("\\.json$", ""), rows);
        }
        if (Files.isDirectory(dir.resolve("attachments"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("attachments"))) {
                for (Path p : ds) files.put(p.getFileName().toString(), Files.readAllBytes(p));
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    static final class Req {
        final String method, path;
        final Map<String, String> q, h = new HashMap<>();
        final byte[] body;
        String user, host;

        Req(String method, String target, Map<String, String> headers, byte[] body) {
            int i = target.indexOf('?');
            this.method = method.toUpperCase(Locale.ROOT);
            this.path = URLDecoder.decode((i < 0 ? target : target.substring(0, i)).replace("+", "%2B"), UTF_8);
            this.q = parseForm(i < 0 ? "" : target.substring(i + 1));
            headers.forEach((k, v) -> h.put(k.toLowerCase(Locale.ROOT), v));
            this.body = body;
            this.host = h.getOrDefault("host", "127.0.0.1");
        }

        String q(String k) { return q.get(k); }

        String h(String k) { return h.get(k); }

        Map<String, String> form() { return parseForm(new String(body, UTF_8)); }

        String cookie(String name) {
            for (String c : h.getOrDefault("cookie", "").split(";")) {
                int i = c.indexOf('=');
                if (i > 0 && c.substring(0, i).trim().equals(name)) return c.substring(i + 1).trim();
            }
            return null;
        }
    }

    static final class Resp {
        final int status;
        final List<String[]> headers = new ArrayList<>();
        byte[] body = new byte[0];

        Resp(int status) { this.status = status; }

        Resp header(String name, Object value) {
            headers.add(new String[] {name, String.valueOf(value)});
            return this;
        }

        Resp body(String type, byte[] bytes) {
            body = bytes;
            return header("Content-Type", type);
        }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Resp resp;

        Fail(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }

    static Resp json(int status, Object o) {
        return new Resp(status).body("application/json;charset=UTF-8", Json.write(o).getBytes(UTF_8));
    }

    static Resp html(int status, String body) {
        return new Resp(status).body("text/html;charset=UTF-8",
            ("<!DOCTYPE html><html><head><title>ServiceNow stand-in</title>" + body + "</html>").getBytes(UTF_8));
    }

    static Fail fail(int status, String message, String detail) {
        return new Fail(json(status, map("error", map("message", message, "detail", detail), "status", "failure")));
    }

    static Fail unauthorized() {
        Fail f = fail(401, "User Not Authenticated", "Required to provide Auth information");
        f.resp.header("WWW-Authenticate", "BASIC realm=\"Service-now\"");
        return f;
    }

    static void method(Req r, String... allowed) {
        if (!List.of(allowed).contains(r.method)) throw fail(405, "Method not Supported", r.method + " is not supported for " + r.path);
    }

    /** Started from the command line, the stand-in prints each request it gets (method, path and decoded query). */
    static boolean logRequests;

    void exchange(HttpExchange ex) throws IOException {
        if (logRequests) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (ex.getRequestURI().getQuery() == null ? "" : "?" + ex.getRequestURI().getQuery()));
        }
        Resp resp;
        try {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(k.equalsIgnoreCase("cookie") ? "; " : ", ", v)));
            String query = ex.getRequestURI().getRawQuery();
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query),
                headers, ex.getRequestBody().readAllBytes());
            synchronized (this) {
                resp = dispatch(req);
            }
        } catch (Fail f) {
            resp = f.resp;
        } catch (IllegalArgumentException e) {
            resp = fail(400, "Invalid request", e.getMessage()).resp;
        } catch (RuntimeException e) {
            resp = fail(500, "Internal error in the stand-in", e.toString()).resp;
        }
        resp.headers.forEach(h -> ex.getResponseHeaders().add(h[0], h[1]));
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    static String normalize(String path) {
        return path.replaceFirst("^/api/(now|sn_sc)/v\\d+/", "/api/$1/");
    }

    Resp dispatch(Req r) {
        String p = normalize(r.path);
        switch (p) {
            case "/oauth_token.do": return oauthToken(r);
            case "/oauth_auth.do": return oauthAuth(r);
            case "/navpage.do": case "/": return navpage(r, p);
            default: break;
        }
        if (!p.startsWith("/api/")) throw fail(404, "Not found", "The stand-in does not serve " + r.path);
        r.user = authenticate(r, false);
        if (r.user == null) throw unauthorized();
        return api(r, p);
    }

    Resp api(Req r, String p) {
        String[] s = p.substring(1).split("/");
        String area = s.length > 2 ? s[1] + "/" + s[2] : "";
        if (area.equals("now/table") && (s.length == 4 || s.length == 5)) return table(r, s[3], s.length == 5 ? s[4] : null);
        if (area.equals("now/attachment")) return attachment(r, Arrays.copyOfRange(s, 3, s.length));
        if (area.equals("sn_sc/servicecatalog")) return catalog(r, Arrays.copyOfRange(s, 3, s.length));
        if (area.equals("now/stats") && s.length == 4) {
            method(r, "GET");
            return stats(r, s[3]);
        }
        if (area.equals("now/ui") && s.length == 5 && s[3].equals("meta")) {
            method(r, "GET");
            return uiMeta(s[4]);
        }
        if (area.equals("now/batch") && s.length == 3) {
            method(r, "POST");
            return batch(r);
        }
        throw fail(400, "Requested URI does not represent any resource", r.path);
    }

    // ------------------------------------------------------------------ auth

    /** The signed-in user_name, or null. ui: a session cookie alone is enough (browser pages). */
    String authenticate(Req r, boolean ui) {
        String a = r.h("authorization");
        if (a != null && a.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] pair = basic(a);
            return pair == null ? null : checkPassword(pair[0], pair[1]);
        }
        if (a != null) {
            Grant g = a.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(a.substring(7).trim()) : null;
            return g != null && g.valid() && activeUser(g.user) != null ? g.user : null;
        }
        Grant s = session(r);
        return s != null && (ui || s.userToken.equals(r.h("x-usertoken"))) && activeUser(s.user) != null ? s.user : null;
    }

    static String[] basic(String header) {
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8);
            int i = pair.indexOf(':');
            return i < 0 ? null : new String[] {pair.substring(0, i), pair.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Map<String, String> activeUser(String name) {
        for (Map<String, String> u : data("sys_user")) {
            if (name != null && (name.equalsIgnoreCase(u.get("user_name")) || name.equalsIgnoreCase(u.get("email")) || name.equals(u.get("sys_id")))) {
                return "false".equals(u.get("active")) || "true".equals(u.get("locked_out")) ? null : u;
            }
        }
        return null;
    }

    String checkPassword(String name, String password) {
        Map<String, String> u = activeUser(name);
        String pw = u == null ? "" : u.getOrDefault("user_password", "");
        return !pw.isEmpty() && pw.equals(password) && name.equalsIgnoreCase(u.get("user_name")) ? u.get("user_name") : null;
    }

    Grant session(Req r) {
        for (String name : new String[] {"JSESSIONID", "glide_session_store"}) {
            Grant g = sessions.get(r.cookie(name));
            if (g != null && g.valid()) return g;
        }
        return null;
    }

    Resp navpage(Req r, String p) {
        String user;
        Grant s = null;
        String saml = r.method.equals("POST") ? r.form().get("SAMLResponse") : null;
        if (saml != null) {
            user = samlUser(saml);
            if (user == null) return html(401, "<body><p>SAML2 error: the SAMLResponse names no active user or has expired.</p></body>");
        } else if (p.equals("/")) {
            return new Resp(302).header("Location", "/navpage.do");
        } else {
            s = session(r);
            user = s != null ? s.user : authenticate(r, false);
            if (user == null) return html(200, "<body><p>Log in: this page needs Basic auth, a Bearer token or a session.</p></body>");
        }
        if (s == null) {
            s = new Grant(user, null, null, 1800);
            s.id = hex(16);
            s.userToken = hex(32);
            sessions.put(s.id, s);
        }
        s.expires = System.currentTimeMillis() + 1800_000;
        String expires = LocalDateTime.now(ZoneOffset.UTC).plusSeconds(1800).format(COOKIE_TS);
        Resp resp = saml != null ? new Resp(302).header("Location", "/navpage.do")
            : html(200, "<script>var g_ck = '" + s.userToken + "';</script></head><body><p>Signed in as " + esc(user) + "</p></body>");
        return resp.header("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/; HttpOnly")
            .header("Set-Cookie", "glide_session_store=" + s.id + "; Max-Age=1800; Expires=" + expires + "; Path=/; HttpOnly");
    }

    /** The active user named by a SAMLResponse's NameID (user_name or email), unless a NotOnOrAfter has passed. */
    String samlUser(String samlResponse) {
        String xml;
        try {
            xml = new String(Base64.getMimeDecoder().decode(samlResponse), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Matcher m = Pattern.compile("NotOnOrAfter=\"([^\"]+)\"").matcher(xml);
        while (m.find()) {
            try {
                if (Instant.parse(m.group(1)).isBefore(Instant.now())) return null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        m = Pattern.compile("<(?:\\w+:)?NameID[^>]*>\\s*([^<\\s]+)\\s*</").matcher(xml);
        Map<String, String> u = m.find() ? activeUser(m.group(1)) : null;
        return u == null ? null : u.get("user_name");
    }

    Map<String, String> client(String clientId) {
        Map<String, String> c = firstRow("oauth_entity", "client_id", clientId);
        return c == null || "false".equals(c.get("active")) ? null : c;
    }

    Resp oauthAuth(Req r) {
        method(r, "GET", "POST");
        Map<String, String> p = new LinkedHashMap<>(r.q);
        if (r.method.equals("POST")) p.putAll(r.form());
        Map<String, String> c = client(p.get("client_id"));
        if (c == null) return html(400, "<body><p>Invalid client_id.</p></body>");
        List<String> allowed = list(c.get("redirect_url"));
        String redirect = p.getOrDefault("redirect_uri", allowed.isEmpty() ? "" : allowed.get(0));
        if (redirect.isEmpty() || !allowed.isEmpty() && !allowed.contains(redirect)) return html(400, "<body><p>Invalid redirect_uri.</p></body>");
        String sep = redirect.contains("?") ? "&" : "?", state = p.containsKey("state") ? "&state=" + enc(p.get("state")) : "";
        if (!"code".equals(p.get("response_type"))) return new Resp(302).header("Location", redirect + sep + "error=unsupported_response_type" + state);
        String user;
        if (r.method.equals("POST") && p.containsKey("user_name")) {
            user = checkPassword(p.get("user_name"), p.getOrDefault("user_password", ""));
            if (user == null) return html(401, loginForm(p, "Invalid user name or password."));
        } else {
            user = authenticate(r, true);
            if (user == null) return html(200, loginForm(p, ""));
        }
        String code = token();
        Grant g = new Grant(user, c.get("client_id"), p.getOrDefault("scope", "useraccount"), 600);
        g.redirect = p.get("redirect_uri");
        g.challenge = p.get("code_challenge");
        g.method = p.getOrDefault("code_challenge_method", "plain");
        codes.put(code, g);
        return new Resp(302).header("Location", redirect + sep + "code=" + enc(code) + state);
    }

    static String loginForm(Map<String, String> p, String message) {
        StringBuilder b = new StringBuilder("</head><body><p>" + esc(message) + "</p><form method=\"post\" action=\"/oauth_auth.do\">");
        p.forEach((k, v) -> {
            if (!k.equals("user_name") && !k.equals("user_password")) {
                b.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\">");
            }
        });
        return b.append("User name <input name=\"user_name\"> Password <input type=\"password\" name=\"user_password\">")
            .append("<button type=\"submit\">Allow</button></form></body>").toString();
    }

    Resp oauthToken(Req r) {
        method(r, "POST");
        Map<String, String> p = r.form();
        String a = r.h("authorization");
        String[] pair = a != null && a.regionMatches(true, 0, "Basic ", 0, 6) ? basic(a) : null;
        String clientId = pair != null ? URLDecoder.decode(pair[0], UTF_8) : p.get("client_id");
        String secret = pair != null ? URLDecoder.decode(pair[1], UTF_8) : p.get("client_secret");
        Map<String, String> c = client(clientId);
        if (c == null || !c.getOrDefault("client_secret", "").equals(secret)) return oauthError(401, "invalid_client", "Client authentication failed");
        String grantType = p.getOrDefault("grant_type", ""), scope = p.getOrDefault("scope", "useraccount"), user, refresh = null;
        if (grantType.equals("authorization_code")) {
            Grant g = codes.remove(p.getOrDefault("code", ""));
            if (g == null || !g.valid() || !g.client.equals(clientId)) return oauthError(400, "invalid_grant", "Invalid or expired code");
            if (g.redirect != null && !g.redirect.equals(p.get("redirect_uri"))) return oauthError(400, "invalid_grant", "redirect_uri mismatch");
            String verifier = p.getOrDefault("code_verifier", "");
            String computed = "S256".equalsIgnoreCase(g.method)
                ? Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(verifier.getBytes(ISO_8859_1))) : verifier;
            if (g.challenge != null && (verifier.isEmpty() || !computed.equals(g.challenge))) return oauthError(400, "invalid_grant", "PKCE verification failed");
            user = g.user;
            scope = g.scope;
        } else if (grantType.equals("password")) {
            user = checkPassword(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            if (user == null) return oauthError(401, "invalid_grant", "Invalid username or password");
        } else if (grantType.equals("refresh_token")) {
            refresh = p.getOrDefault("refresh_token", "");
            Grant g = refreshTokens.get(refresh);
            if (g == null || !g.valid() || !g.client.equals(clientId)) return oauthError(401, "invalid_grant", "Invalid or expired refresh token");
            user = g.user;
            scope = g.scope;
        } else if (grantType.equals(JWT_BEARER)) {
            String[] parts = p.getOrDefault("assertion", "").split("\\.", -1);
            if (parts.length != 3) return oauthError(400, "invalid_request", "The assertion is not a JWT (header.payload.signature)");
            Object claims;
            try {
                claims = Json.parse(new String(Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_')), UTF_8));
            } catch (IllegalArgumentException e) {
                return oauthError(400, "invalid_request", "The JWT payload is not base64url JSON");
            }
            Map<?, ?> m = claims instanceof Map<?, ?> map ? map : Map.of();
            BigDecimal exp = num(str(m.get("exp")));
            if (exp == null || exp.longValue() * 1000 <= System.currentTimeMillis()) return oauthError(401, "invalid_grant", "The JWT has no exp or has expired");
            Map<String, String> u = activeUser(str(m.get("sub")));
            if (u == null) return oauthError(401, "invalid_grant", "The JWT sub is not an active user");
            user = u.get("user_name");
        } else {
            return oauthError(400, "unsupported_grant_type", "Unsupported grant_type: " + grantType);
        }
        long life = Long.parseLong(c.getOrDefault("access_token_lifespan", "1800"));
        if (refresh == null) {
            refresh = token();
            refreshTokens.put(refresh, new Grant(user, clientId, scope, Long.parseLong(c.getOrDefault("refresh_token_lifespan", "8640000"))));
        }
        String access = token();
        tokens.put(access, new Grant(user, clientId, scope, life));
        return json(200, map("access_token", access, "refresh_token", refresh, "scope", scope, "token_type", "Bearer", "expires_in", life));
    }

    static Resp oauthError(int status, String error, String description) {
        return json(status, map("error", error, "error_description", description));
    }

    // ------------------------------------------------------------------ Table API

    Resp table(Req r, String table, String id) {
        requireTable(table);
        String mode = mode(r), base = "http://" + r.host;
        boolean noLink = "true".equalsIgnoreCase(r.q("sysparm_exclude_reference_link"));
        List<String> fields = list(r.q("sysparm_fields"));
        if (id == null && r.method.equals("GET")) {
            List<Map<String, String>> all = select(table, parseQuery(table, r.q("sysparm_query")));
            List<Object> page = new ArrayList<>();
            for (Map<String, String> row : page(r, all)) page.add(render(table, row, fields, mode, noLink, base));
            return json(200, map("result", page)).header("X-Total-Count", all.size());
        }
        if (!r.method.equals("GET") && isView(table)) throw fail(403, "Database views are read-only", table);
        if (id == null) {
            method(r, "GET", "POST");
            return json(201, map("result", render(table, insert(table, bodyObject(r), r.user), fields, mode, noLink, base)));
        }
        method(r, "GET", "PUT", "PATCH", "DELETE");
        Map<String, String> row = find(table, id);
        if (row == null) throw fail(404, "No Record found", "Record doesn't exist or ACL restricts the record retrieval");
        if (r.method.equals("DELETE")) {
            delete(table, row, r.user);
            return new Resp(204);
        }
        if (!r.method.equals("GET")) update(table, row, bodyObject(r), r.user);
        return json(200, map("result", render(table, row, fields, mode, noLink, base)));
    }

    static String mode(Req r) {
        String m = r.q.getOrDefault("sysparm_display_value", "false").toLowerCase(Locale.ROOT);
        return m.equals("true") || m.equals("all") ? m : "false";
    }

    /** The sysparm_offset / sysparm_limit window of a list. */
    static <T> List<T> page(Req r, List<T> all) {
        int offset = intParam(r, "sysparm_offset", 0), limit = intParam(r, "sysparm_limit", 10000);
        return all.subList(Math.min(offset, all.size()), (int) Math.min(all.size(), (long) offset + limit));
    }

    static int intParam(Req r, String name, int def) {
        String v = r.q(name);
        if (v == null || v.isEmpty()) return def;
        if (!v.matches("\\d{1,9}")) throw fail(400, "Invalid " + name, "'" + v + "' is not a non-negative number");
        return Integer.parseInt(v);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> bodyObject(Req r) {
        Object o;
        try {
            o = Json.parse(new String(r.body, UTF_8));
        } catch (IllegalArgumentException e) {
            throw fail(400, "Exception while reading request", e.getMessage());
        }
        if (!(o instanceof Map)) throw fail(400, "Exception while reading request", "The request body must be a JSON object");
        return (Map<String, Object>) o;
    }

    // ------------------------------------------------------------------ tables, columns, views

    List<Map<String, String>> data(String table) {
        return tables.getOrDefault(table, List.of());
    }

    Map<String, String> firstRow(String table, String field, String value) {
        for (Map<String, String> row : data(table)) if (value != null && value.equals(row.get(field))) return row;
        return null;
    }

    boolean isView(String name) { return firstRow("sys_db_view", "name", name) != null; }

    boolean isTable(String name) { return tables.containsKey(name) || firstRow("sys_db_object", "name", name) != null; }

    void requireTable(String table) {
        if (!isTable(table) && !isView(table)) throw fail(404, "Invalid table " + table, null);
    }

    List<Map<String, String>> rows(String table) {
        return isView(table) ? viewRows(table) : tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, String> find(String table, String id) {
        return isView(table) ? null : firstRow(table, "sys_id", id);
    }

    String superClass(String table) {
        Map<String, String> o = firstRow("sys_db_object", "name", table);
        Map<String, String> parent = o == null ? null : firstRow("sys_db_object", "sys_id", o.get("super_class"));
        return parent == null ? null : parent.get("name");
    }

    /** The columns of a table (its own and its super classes') or of a view (prefixed, as sys_db_view_table_field shows them). */
    Map<String, Col> cols(String table) {
        Map<String, Col> m = colCache.get(table);
        if (m != null) return m;
        colCache.put(table, m = new LinkedHashMap<>());
        if (isView(table)) {
            for (Map<String, String> vt : viewTables(table)) {
                Set<String> shown = new HashSet<>();
                for (Map<String, String> f : data("sys_db_view_table_field")) if (vt.get("sys_id").equals(f.get("view_table"))) shown.add(f.get("field"));
                String prefix = vt.getOrDefault("variable_prefix", "") + "_";
                for (Col c : cols(vt.getOrDefault("table", "")).values()) if (shown.isEmpty() || shown.contains(c.name)) m.put(prefix + c.name, c.as(prefix + c.name));
            }
            return m;
        }
        List<String> lineage = new ArrayList<>();
        for (String t = table; t != null && !lineage.contains(t); t = superClass(t)) lineage.add(0, t);
        for (String t : lineage) {
            for (Map<String, String> d : data("sys_dictionary")) {
                if (t.equals(d.get("name")) && !d.getOrDefault("element", "").isEmpty() && !"false".equals(d.get("active"))) m.put(d.get("element"), new Col(t, d));
            }
        }
        return m;
    }

    List<Map<String, String>> viewTables(String view) {
        String viewId = firstRow("sys_db_view", "name", view).get("sys_id");
        List<Map<String, String>> vts = new ArrayList<>();
        for (Map<String, String> vt : data("sys_db_view_table")) if (viewId.equals(vt.get("view"))) vts.add(vt);
        vts.sort(Comparator.comparing(vt -> Objects.requireNonNullElse(num(vt.get("order")), BigDecimal.ZERO)));
        return vts;
    }

    /** The rows of a database view: its tables joined by their where clauses, fields prefixed. */
    List<Map<String, String>> viewRows(String view) {
        List<Map<String, String>> acc = null;
        for (Map<String, String> vt : viewTables(view)) {
            String table = vt.getOrDefault("table", ""), prefix = vt.getOrDefault("variable_prefix", "") + "_";
            List<Map<String, String>> next = new ArrayList<>(), left = acc != null ? acc : List.of(Map.of());
            for (Map<String, String> a : left) {
                boolean hit = false;
                for (Map<String, String> row : data(table)) {
                    Map<String, String> m = new LinkedHashMap<>(a);
                    for (String c : cols(table).keySet()) m.put(prefix + c, row.getOrDefault(c, ""));
                    if (whereClause(vt.getOrDefault("where_clause", ""), m)) {
                        next.add(m);
                        hit = true;
                    }
                }
                if (!hit && acc != null && "true".equals(vt.get("left_join"))) {
                    Map<String, String> m = new LinkedHashMap<>(a);
                    for (String c : cols(table).keySet()) m.put(prefix + c, "");
                    next.add(m);
                }
            }
            acc = next;
        }
        return acc == null ? new ArrayList<>() : acc;
    }

    /** A view table's where clause: a=b conditions joined by && or AND; b is a field or a literal. */
    static boolean whereClause(String clause, Map<String, String> row) {
        for (String cond : clause.split("&&|(?i)\\s+AND\\s+")) {
            String[] ab = cond.split("=", 2);
            if (ab.length != 2 || !row.containsKey(ab[0].trim())) continue;
            String right = ab[1].trim(), value = row.containsKey(right) ? row.get(right) : right.replaceAll("^['\"]|['\"]$", "");
            if (!eq(row.get(ab[0].trim()), value)) return false;
        }
        return true;
    }

    Map<String, String> refRow(Col c, String value) {
        return value == null || value.isEmpty() ? null : firstRow(c.ref, c.refKey, value);
    }

    String displayOf(String table, Map<String, String> row) {
        for (Col c : cols(table).values()) if (c.display) return row.getOrDefault(c.name, "");
        for (String f : new String[] {"name", "number", "title", "user_name", "label", "sys_id"}) if (!row.getOrDefault(f, "").isEmpty()) return row.get(f);
        return "";
    }

    /** The display value of a field: the referenced record's display field, or the sys_choice label. */
    String display(Col c, String raw) {
        if (c == null || raw.isEmpty()) return raw;
        if (c.isRef()) {
            Map<String, String> row = refRow(c, raw);
            return row == null ? "" : displayOf(c.ref, row);
        }
        for (Map<String, String> ch : data("sys_choice")) {
            if (c.srcTable.equals(ch.get("name")) && c.srcName.equals(ch.get("element")) && raw.equals(ch.get("value"))) return ch.get("label");
        }
        return raw;
    }

    record Val(Col col, String raw) {}

    /** The value of a field or of a dot-walked path (caller_id.department) of a row. */
    Val resolve(String table, Map<String, String> row, String path) {
        String[] parts = path.split("\\.");
        for (int i = 0; ; i++) {
            Col c = cols(table).get(parts[i]);
            String raw = row == null ? "" : row.getOrDefault(parts[i], "");
            if (i == parts.length - 1) return new Val(c, raw);
            if (c == null || !c.isRef()) return new Val(null, "");
            row = refRow(c, raw);
            table = c.ref;
        }
    }

    boolean fieldKnown(String table, String path) {
        String first = path.split("\\.")[0];
        if (SECRET.contains(first) || SECRET.contains(path.substring(path.lastIndexOf('.') + 1))) return false;
        if (cols(table).containsKey(first) || first.equals("sys_id") && !isView(table)) return true;
        if (isView(table)) return false;
        for (Map<String, String> row : data(table)) if (row.containsKey(first)) return true;
        return cols(table).isEmpty();
    }

    List<String> allFields(String table, Map<String, String> row) {
        List<String> names = new ArrayList<>(cols(table).keySet());
        if (!isView(table)) for (String k : row.keySet()) if (!names.contains(k)) names.add(k);
        names.removeAll(SECRET);
        return names;
    }

    Map<String, Object> render(String table, Map<String, String> row, List<String> fields, String mode, boolean noLink, String base) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : fields.isEmpty() ? allFields(table, row) : fields) {
            if (!fieldKnown(table, f)) continue;
            Val v = resolve(table, row, f);
            out.put(f, renderValue(v.col(), v.raw(), mode, noLink, base));
        }
        return out;
    }

    /** false: value, or {link, value} for a reference; true: display value (or {display_value, link}); all: both. */
    Object renderValue(Col c, String raw, String mode, boolean noLink, String base) {
        String link = c != null && c.isRef() && !raw.isEmpty() && !noLink ? base + "/api/now/table/" + c.ref + "/" + raw : null;
        if (mode.equals("false")) return link == null ? raw : map("link", link, "value", raw);
        String shown = display(c, raw);
        if (mode.equals("true")) return link == null ? shown : map("display_value", shown, "link", link);
        Map<String, Object> m = map("display_value", shown);
        if (link != null) m.put("link", link);
        m.put("value", raw);
        return m;
    }

    // ------------------------------------------------------------------ encoded queries

    /** An encoded query: ^NQ blocks of ANDed groups of ORed terms {field, operator, value}, and the order. */
    static final class Query {
        final List<List<List<String[]>>> blocks = new ArrayList<>();
        final List<String[]> order = new ArrayList<>();
    }

    Query parseQuery(String table, String q) {
        Query query = new Query();
        for (String block : q == null ? new String[0] : q.replace("^^", "\u0001").split("\\^NQ")) {
            List<List<String[]>> and = new ArrayList<>();
            for (String tok : block.split("\\^")) {
                tok = tok.replace('\u0001', '^');
                if (tok.isEmpty() || tok.equals("EQ")) continue;
                if (tok.startsWith("ORDERBY")) {
                    boolean desc = tok.startsWith("ORDERBYDESC");
                    String f = tok.substring(desc ? 11 : 7);
                    if (!fieldKnown(table, f)) throw fail(400, "Invalid query", "Unknown field '" + f + "' in " + tok);
                    query.order.add(new String[] {f, desc ? "desc" : "asc"});
                } else if (tok.startsWith("OR") && !and.isEmpty()) {
                    and.get(and.size() - 1).add(term(table, tok.substring(2)));
                } else {
                    and.add(new ArrayList<>(Collections.singletonList(term(table, tok))));
                }
            }
            if (!and.isEmpty()) query.blocks.add(and);
        }
        return query;
    }

    /** field + operator + value; the field is the prefix that is a known column (fields are lower case, operators not). */
    String[] term(String table, String tok) {
        String[] first = null;
        for (int i = 1; i < tok.length() && tok.substring(0, i).matches("[A-Za-z0-9_.]+"); i++) {
            for (String op : OPS) {
                if (!tok.startsWith(op, i)) continue;
                String[] t = {tok.substring(0, i), op, tok.substring(i + op.length())};
                if (fieldKnown(table, t[0])) return t;
                if (first == null) first = t;
                break;
            }
        }
        throw fail(400, "Invalid query", first == null ? "Cannot read the condition '" + tok + "'" : "Unknown field '" + first[0] + "' in " + tok);
    }

    boolean test(String table, Map<String, String> row, String[] t) {
        String v = resolve(table, row, t[0]).raw(), a = t[2];
        return switch (t[1]) {
            case "=" -> eq(v, a);
            case "!=" -> !eq(v, a);
            case "<" -> !v.isEmpty() && cmp(v, a) < 0;
            case "<=" -> !v.isEmpty() && cmp(v, a) <= 0;
            case ">" -> !v.isEmpty() && cmp(v, a) > 0;
            case ">=" -> !v.isEmpty() && cmp(v, a) >= 0;
            case "LIKE" -> lower(v).contains(lower(a));
            case "NOT LIKE" -> !lower(v).contains(lower(a));
            case "STARTSWITH" -> lower(v).startsWith(lower(a));
            case "ENDSWITH" -> lower(v).endsWith(lower(a));
            case "IN" -> list(a).stream().anyMatch(x -> eq(v, x));
            case "NOT IN" -> list(a).stream().noneMatch(x -> eq(v, x));
            case "ISEMPTY" -> v.isEmpty();
            default -> !v.isEmpty();
        };
    }

    List<Map<String, String>> select(String table, Query q) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (q.blocks.isEmpty() || q.blocks.stream().anyMatch(and -> and.stream().allMatch(or -> or.stream().anyMatch(t -> test(table, row, t))))) out.add(row);
        }
        out.sort((x, y) -> {
            for (String[] o : q.order) {
                int c = sortCmp(resolve(table, x, o[0]).raw(), resolve(table, y, o[0]).raw());
                if (c != 0) return o[1].equals("desc") ? -c : c;
            }
            return 0;
        });
        return out;
    }

    static BigDecimal num(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    /** Numbers compare as numbers, everything else (dates included) as text; = ignores case. */
    static boolean eq(String a, String b) {
        BigDecimal x = num(a), y = num(b);
        return x != null && y != null ? x.compareTo(y) == 0 : a.equalsIgnoreCase(b);
    }

    static int cmp(String a, String b) {
        BigDecimal x = num(a), y = num(b);
        return x != null && y != null ? x.compareTo(y) : a.compareTo(b);
    }

    static int sortCmp(String a, String b) {
        return a.isEmpty() || b.isEmpty() ? Boolean.compare(!a.isEmpty(), !b.isEmpty()) : cmp(a, b);
    }

    // ------------------------------------------------------------------ writes

    Map<String, String> insert(String table, Map<String, Object> body, String user) {
        String id = str(body.get("sys_id"));
        if (id.isEmpty()) id = hex(16);
        else if (!id.matches("[0-9a-f]{32}") || find(table, id) != null) throw fail(400, "Invalid sys_id", "'" + id + "' is not a new 32-hex sys_id");
        Map<String, String> row = row("sys_id", id);
        apply(table, row, body);
        if (cols(table).containsKey("number") && row.getOrDefault("number", "").isEmpty()) row.put("number", nextNumber(table));
        if (cols(table).containsKey("sys_class_name")) row.putIfAbsent("sys_class_name", table);
        row.putAll(row("sys_created_on", now(), "sys_created_by", user, "sys_updated_on", now(), "sys_updated_by", user, "sys_mod_count", "0"));
        rows(table).add(row);
        colCache.clear();
        return row;
    }

    void update(String table, Map<String, String> row, Map<String, Object> body, String user) {
        apply(table, row, body);
        BigDecimal count = num(row.get("sys_mod_count"));
        row.putAll(row("sys_updated_on", now(), "sys_updated_by", user, "sys_mod_count", String.valueOf(count == null ? 1 : count.intValue() + 1)));
        colCache.clear();
    }

    /** Copies the body's fields into the row; like ServiceNow it ignores unknown and system fields. */
    void apply(String table, Map<String, String> row, Map<String, Object> body) {
        Map<String, Col> cols = cols(table);
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String k = e.getKey();
            Col c = cols.get(k);
            if (k.equals("sys_id") || AUTO.contains(k) || c == null && !cols.isEmpty() && !SECRET.contains(k)) continue;
            Object v = e.getValue() instanceof Map<?, ?> m ? (m.containsKey("value") ? m.get("value") : m.get("display_value")) : e.getValue();
            row.put(k, c == null || str(v).isEmpty() ? str(v) : checkValue(c, str(v)));
        }
    }

    /** Rejects a value that does not fit the column's type (400); a reference may name its record by display value. */
    String checkValue(Col c, String s) {
        boolean ok = switch (c.type.toLowerCase(Locale.ROOT)) {
            case "integer", "longint" -> s.matches("-?\\d+");
            case "decimal", "float", "double", "currency", "price" -> num(s) != null;
            case "boolean" -> s.matches("(?i)true|false|1|0");
            case "glide_date_time", "due_date" -> s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && parses(() -> LocalDateTime.parse(s, TS));
            case "glide_date" -> parses(() -> LocalDate.parse(s));
            default -> c.isRef() || c.maxLength <= 0 || s.length() <= c.maxLength;
        };
        if (!ok) throw fail(400, "Invalid value for " + c.name, "'" + s + "' is not a valid " + c.type + (c.type.equals("string") ? " of at most " + c.maxLength + " characters" : ""));
        if (c.type.equals("boolean")) return String.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
        if (c.isRef() && refRow(c, s) == null) {
            for (Map<String, String> target : data(c.ref)) if (s.equals(displayOf(c.ref, target))) return target.get(c.refKey);
        }
        return s;
    }

    static boolean parses(Runnable r) {
        try {
            r.run();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The next number (INC0000017): one past the highest ever used, counting deleted records. */
    String nextNumber(String table) {
        String prefix = null;
        int width = 7;
        long max = counters.getOrDefault(table, 0L);
        List<String> used = new ArrayList<>();
        for (Map<String, String> row : data(table)) used.add(row.getOrDefault("number", ""));
        for (Map<String, String> row : data("sys_audit_delete")) if (table.equals(row.get("tablename"))) used.add(row.getOrDefault("display_value", ""));
        for (String n : used) {
            Matcher m = Pattern.compile("([A-Z]+)(\\d+)").matcher(n);
            if (m.matches()) {
                prefix = m.group(1);
                width = m.group(2).length();
                max = Math.max(max, Long.parseLong(m.group(2)));
            }
        }
        if (prefix == null) prefix = Map.of("incident", "INC", "sc_request", "REQ").getOrDefault(table, table.replaceAll("[^a-z]", "").toUpperCase(Locale.ROOT));
        counters.put(table, max + 1);
        return prefix + String.format("%0" + width + "d", max + 1);
    }

    void delete(String table, Map<String, String> row, String user) {
        rows(table).remove(row);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><record_update table=\"" + table + "\"><" + table + ">");
        for (String f : allFields(table, row)) {
            Col c = cols(table).get(f);
            String raw = row.getOrDefault(f, "");
            xml.append('<').append(f);
            if (c != null && c.isRef() && !raw.isEmpty()) xml.append(" display_value=\"").append(esc(display(c, raw))).append('"');
            xml.append('>').append(esc(raw)).append("</").append(f).append('>');
        }
        xml.append("</").append(table).append("></record_update>");
        rows("sys_audit_delete").add(row("sys_id", hex(16), "tablename", table, "documentkey", row.get("sys_id"), "display_value", displayOf(table, row),
            "payload", xml.toString(), "sys_created_on", now(), "sys_created_by", user, "sys_updated_on", now(), "sys_updated_by", user, "sys_mod_count", "0"));
        colCache.clear();
    }

    // ------------------------------------------------------------------ aggregates, ui meta, batch

    Resp stats(Req r, String table) {
        requireTable(table);
        Query q = parseQuery(table, r.q("sysparm_query"));
        List<Map<String, String>> rows = select(table, q);
        List<String> groupBy = list(r.q("sysparm_group_by"));
        if (groupBy.isEmpty()) return json(200, map("result", map("stats", aggregate(table, rows, r))));
        for (String f : groupBy) if (!fieldKnown(table, f)) throw fail(400, "Invalid group by", "Unknown field '" + f + "'");
        Map<List<String>, List<Map<String, String>>> groups = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            List<String> key = new ArrayList<>();
            for (String f : groupBy) key.add(resolve(table, row, f).raw());
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<List<String>> keys = new ArrayList<>(groups.keySet());
        if (q.order.isEmpty()) {  // otherwise the groups come in the order of the sorted rows
            keys.sort((a, b) -> {
                for (int i = 0; i < a.size(); i++) if (sortCmp(a.get(i), b.get(i)) != 0) return sortCmp(a.get(i), b.get(i));
                return 0;
            });
        }
        List<Object> result = new ArrayList<>();
        for (List<String> key : keys) {
            List<Map<String, String>> group = groups.get(key);
            if (!having(table, group, r.q("sysparm_having"))) continue;
            List<Object> fields = new ArrayList<>();
            for (int i = 0; i < groupBy.size(); i++) {
                Map<String, Object> f = map("field", groupBy.get(i), "value", key.get(i));
                if (!mode(r).equals("false")) f.put("display_value", display(resolve(table, group.get(0), groupBy.get(i)).col(), key.get(i)));
                fields.add(f);
            }
            result.add(map("stats", aggregate(table, group, r), "groupby_fields", fields));
        }
        return json(200, map("result", result));
    }

    Map<String, Object> aggregate(String table, List<Map<String, String>> rows, Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        if ("true".equalsIgnoreCase(r.q("sysparm_count"))) out.put("count", String.valueOf(rows.size()));
        for (String fn : new String[] {"avg", "min", "max", "sum"}) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String f : list(r.q("sysparm_" + fn + "_fields"))) m.put(f, agg(table, rows, fn, f));
            if (!m.isEmpty()) out.put(fn, m);
        }
        return out;
    }

    String agg(String table, List<Map<String, String>> rows, String fn, String field) {
        if (fn.equals("count")) return String.valueOf(rows.size());
        if (!fieldKnown(table, field)) throw fail(400, "Invalid aggregate field", "Unknown field '" + field + "'");
        List<String> values = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        for (Map<String, String> row : rows) {
            String v = resolve(table, row, field).raw();
            if (!v.isEmpty()) values.add(v);
            if (num(v) != null) {
                sum = sum.add(num(v));
                n++;
            }
        }
        return switch (fn) {
            case "min" -> values.stream().min(ServiceNowStub::cmp).orElse("");
            case "max" -> values.stream().max(ServiceNowStub::cmp).orElse("");
            case "sum" -> n == 0 ? "" : sum.toPlainString();
            default -> n == 0 ? "" : sum.divide(BigDecimal.valueOf(n), 4, RoundingMode.HALF_UP).toPlainString();
        };
    }

    /** sysparm_having: aggregate^field^operator^value, several joined by commas. */
    boolean having(String table, List<Map<String, String>> group, String having) {
        for (String h : list(having)) {
            String[] p = h.split("\\^", -1);
            if (p.length != 4 || !List.of("count", "sum", "avg", "min", "max").contains(lower(p[0])) || !List.of("=", "!=", ">", ">=", "<", "<=").contains(p[2])) {
                throw fail(400, "Invalid sysparm_having", h);
            }
            String value = agg(table, group, lower(p[0]), p[1]);
            if (value.isEmpty() || !compare(value, p[2], p[3])) return false;
        }
        return true;
    }

    static boolean compare(String v, String op, String a) {
        int c = cmp(v, a);
        return switch (op) {
            case "=" -> c == 0;
            case "!=" -> c != 0;
            case ">" -> c > 0;
            case ">=" -> c >= 0;
            case "<" -> c < 0;
            default -> c <= 0;
        };
    }

    Resp uiMeta(String table) {
        requireTable(table);
        Map<String, Object> columns = new LinkedHashMap<>();
        for (Col c : cols(table).values()) {
            Map<String, Object> m = map("name", c.name, "label", c.label, "type", c.type, "max_length", c.maxLength, "mandatory", c.mandatory, "read_only", c.readOnly);
            if (c.isRef()) m.put("reference", c.ref);
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> ch : data("sys_choice")) {
                if (c.srcTable.equals(ch.get("name")) && c.srcName.equals(ch.get("element")) && !"true".equals(ch.get("inactive"))) rows.add(ch);
            }
            rows.sort(Comparator.comparing(ch -> Objects.requireNonNullElse(num(ch.get("sequence")), BigDecimal.ZERO)));
            List<Object> choices = new ArrayList<>();
            for (Map<String, String> ch : rows) choices.add(map("label", ch.get("label"), "value", ch.get("value")));
            if (c.choice || !choices.isEmpty()) m.put("choices", choices);
            columns.put(c.name, m);
        }
        Map<String, String> o = isView(table) ? firstRow("sys_db_view", "name", table) : firstRow("sys_db_object", "name", table);
        return json(200, map("result", map("name", table, "label", o == null ? table : o.getOrDefault("label", table), "columns", columns)));
    }

    /** The Batch API: each rest_request runs as its own call by the batch's caller; bodies are base64 or plain JSON. */
    Resp batch(Req r) {
        Map<String, Object> body = bodyObject(r);
        if (!(body.get("rest_requests") instanceof List<?> requests)) throw fail(400, "Invalid batch request", "rest_requests must be an array");
        List<Object> serviced = new ArrayList<>(), unserviced = new ArrayList<>();
        for (Object o : requests) {
            Map<?, ?> m = o instanceof Map<?, ?> map ? map : Map.of();
            String id = str(m.get("id")), url = str(m.get("url"));
            if (!url.startsWith("/api/") || normalize(url).startsWith("/api/now/batch")) {
                unserviced.add(id);
                continue;
            }
            String text = m.get("body") instanceof String s ? s.trim() : m.get("body") == null ? "" : Json.write(m.get("body"));
            boolean plain = text.isEmpty() || text.startsWith("{") || text.startsWith("[");
            byte[] bytes = plain ? text.getBytes(UTF_8) : null;
            if (plain && !parses(() -> Json.parse(text.isEmpty() ? "null" : text))) bytes = str(Json.parse("\"" + text + "\"")).getBytes(UTF_8);
            if (!plain) {
                try {
                    bytes = Base64.getMimeDecoder().decode(text);
                } catch (IllegalArgumentException e) {
                    bytes = text.getBytes(UTF_8);
                    plain = true;
                }
            }
            Map<String, String> headers = new HashMap<>();
            if (m.get("headers") instanceof List<?> hs) for (Object h : hs) if (h instanceof Map<?, ?> hm) headers.put(str(hm.get("name")), str(hm.get("value")));
            Req sub = new Req(str(m.get("method")).isEmpty() ? "GET" : str(m.get("method")), url, headers, bytes);
            sub.user = r.user;
            sub.host = r.host;
            long start = System.nanoTime();
            Resp res;
            try {
                res = api(sub, normalize(sub.path));
            } catch (Fail f) {
                res = f.resp;
            }
            Map<String, Object> out = map("id", id, "status_code", res.status, "status_text", STATUS.getOrDefault(res.status, "Error"),
                "execution_time", (System.nanoTime() - start) / 1_000_000);
            if (!"true".equals(str(m.get("exclude_response_headers")))) {
                List<Object> hs = new ArrayList<>();
                for (String[] h : res.headers) hs.add(map("name", h[0], "value", h[1]));
                out.put("headers", hs);
            }
            out.put("body", plain ? new String(res.body, UTF_8) : Base64.getEncoder().encodeToString(res.body));
            serviced.add(out);
        }
        return json(200, map("batch_request_id", str(body.get("batch_request_id")), "serviced_requests", serviced, "unserviced_requests", unserviced));
    }

    static final Map<Integer, String> STATUS = Map.of(200, "OK", 201, "Created", 204, "No Content", 400, "Bad Request",
        401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed");

    // ------------------------------------------------------------------ attachments

    Resp attachment(Req r, String[] s) {
        String base = "http://" + r.host;
        if (s.length == 1 && s[0].equals("upload")) {
            method(r, "POST");
            return upload(r, base);
        }
        method(r, "GET");
        if (s.length == 0) {
            List<Map<String, String>> all = select("sys_attachment", parseQuery("sys_attachment", r.q("sysparm_query")));
            List<Object> page = new ArrayList<>();
            for (Map<String, String> row : page(r, all)) page.add(attachmentMeta(row, base));
            return json(200, map("result", page)).header("X-Total-Count", all.size());
        }
        Map<String, String> row = firstRow("sys_attachment", "sys_id", s[0]);
        if (row == null || s.length > 2 || s.length == 2 && !s[1].equals("file")) throw fail(404, "Record doesn't exist or ACL restricts the record retrieval", s[0]);
        if (s.length == 1) return json(200, map("result", attachmentMeta(row, base)));
        byte[] bytes = files.get(row.get("sys_id"));
        if (bytes == null) throw fail(404, "Attachment content not found", s[0]);
        return new Resp(200).body(row.getOrDefault("content_type", "application/octet-stream"), bytes);
    }

    Map<String, Object> attachmentMeta(Map<String, String> row, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : allFields("sys_attachment", row)) m.put(f, row.getOrDefault(f, ""));
        m.put("download_link", base + "/api/now/attachment/" + row.get("sys_id") + "/file");
        return m;
    }

    /** POST /api/now/attachment/upload: multipart/form-data with table_name, table_sys_id and a file part. */
    Resp upload(Req r, String base) {
        String type = r.h.getOrDefault("content-type", "");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!lower(type).startsWith("multipart/form-data") || !bm.find()) throw fail(400, "Failed to create the attachment", "The request must be multipart/form-data");
        String text = new String(r.body, ISO_8859_1), delim = "--" + bm.group(1);  // one char a byte: indexes are byte offsets
        Map<String, String> fields = new HashMap<>();
        String fileName = null, contentType = null;
        byte[] file = null;
        for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length()); ) {
            int start = text.indexOf("\r\n", pos) + 2, headerEnd = text.indexOf("\r\n\r\n", start);
            int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + delim, headerEnd + 4);
            if (next < 0) break;
            String headers = text.substring(start, headerEnd), name = "", partFile = null, partType = null;
            Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers), fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            if (n.find()) name = n.group(1);
            if (fn.find()) partFile = new String(fn.group(1).getBytes(ISO_8859_1), UTF_8);
            if (ct.find()) partType = ct.group(1);
            byte[] data = Arrays.copyOfRange(r.body, headerEnd + 4, next);
            if (partFile != null) {
                fileName = partFile;
                contentType = partType;
                file = data;
            } else {
                fields.put(name, new String(data, UTF_8));
            }
            pos = next + 2;
        }
        String table = fields.getOrDefault("table_name", ""), recordId = fields.getOrDefault("table_sys_id", "");
        if (file == null || table.isEmpty() || recordId.isEmpty()) {
            throw fail(400, "Failed to create the attachment. File part might be missing in the request.", "table_name, table_sys_id and a file part are required");
        }
        requireTable(table);
        if (find(table, recordId) == null) throw fail(404, "No Record found", "No " + table + " record with sys_id " + recordId);
        if (contentType == null) contentType = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(fileName), "application/octet-stream");
        Map<String, String> row = row("sys_id", hex(16), "file_name", fileName, "table_name", table, "table_sys_id", recordId,
            "content_type", contentType, "size_bytes", String.valueOf(file.length), "size_compressed", String.valueOf(file.length),
            "compressed", "false", "hash", toHex(sha256(file)), "state", "available", "chunk_size_bytes", "700000",
            "sys_created_on", now(), "sys_created_by", r.user, "sys_updated_on", now(), "sys_updated_by", r.user, "sys_mod_count", "0");
        rows("sys_attachment").add(row);
        files.put(row.get("sys_id"), file);
        return json(201, map("result", attachmentMeta(row, base)));
    }

    // ------------------------------------------------------------------ service catalog

    Resp catalog(Req r, String[] s) {
        method(r, s.length == 1 ? "GET" : "POST");
        if (s.length == 1 && s[0].equals("items")) {
            List<Map<String, String>> items = new ArrayList<>();
            String text = lower(r.q.getOrDefault("sysparm_text", "")), category = r.q("sysparm_category"), catalog = r.q("sysparm_catalog");
            for (Map<String, String> row : select("sc_cat_item", parseQuery("sc_cat_item", r.q("sysparm_query")))) {
                if ("false".equals(row.get("active")) || category != null && !category.equals(row.get("category"))) continue;
                if (catalog != null && !list(row.get("sc_catalogs")).contains(catalog)) continue;
                if (lower(row.getOrDefault("name", "")).contains(text) || lower(row.getOrDefault("short_description", "")).contains(text)) items.add(row);
            }
            List<Object> page = new ArrayList<>();
            for (Map<String, String> row : page(r, items)) page.add(catalogItem(row));
            return json(200, map("result", page));
        }
        if (s.length == 3 && s[0].equals("items") && s[2].equals("add_to_cart")) {
            Map<String, String> item = firstRow("sc_cat_item", "sys_id", s[1]);
            if (item == null || "false".equals(item.get("active"))) throw fail(404, "Catalog item not found", s[1]);
            String quantity = str((r.body.length == 0 ? Map.of() : bodyObject(r)).getOrDefault("sysparm_quantity", "1"));
            if (!quantity.matches("[1-9]\\d{0,5}")) throw fail(400, "Invalid quantity", "sysparm_quantity must be a positive number, not '" + quantity + "'");
            carts.computeIfAbsent(r.user, k -> new ArrayList<>()).add(row("cart_item_id", hex(16), "catalog_item_id", item.get("sys_id"),
                "item_name", item.get("name"), "quantity", quantity, "price", item.getOrDefault("price", "0"), "recurring_price", item.getOrDefault("recurring_price", "0")));
            return json(200, map("result", cart(r.user)));
        }
        if (s.length == 2 && s[0].equals("cart") && s[1].equals("submit_order")) {
            List<Map<String, String>> lines = carts.getOrDefault(r.user, List.of());
            if (lines.isEmpty()) throw fail(400, "Cart is empty", "Add items with add_to_cart before submit_order");
            String userId = firstRow("sys_user", "user_name", r.user).get("sys_id");
            List<String> names = new ArrayList<>();
            for (Map<String, String> l : lines) names.add(l.get("quantity") + " x " + l.get("item_name"));
            Map<String, String> req = insert("sc_request", map("requested_for", userId, "opened_by", userId, "opened_at", now(),
                "price", total(lines).toPlainString(), "request_state", "requested", "stage", "requested", "active", "true",
                "short_description", String.join(", ", names)), r.user);
            carts.remove(r.user);
            cartIds.remove(r.user);
            return json(200, map("result", map("sys_id", req.get("sys_id"), "number", req.get("number"),
                "request_number", req.get("number"), "request_id", req.get("sys_id"), "table", "sc_request")));
        }
        throw fail(400, "Requested URI does not represent any resource", r.path);
    }

    Map<String, Object> catalogItem(Map<String, String> row) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : new String[] {"sys_id", "name", "short_description", "description", "type", "icon", "url", "picture",
            "kb_article", "mandatory_attachment", "request_method", "visible_standalone", "sys_class_name", "order"}) {
            m.put(f, row.getOrDefault(f, ""));
        }
        m.putAll(map("price", money(row.get("price")), "price_currency", "USD", "recurring_price", money(row.get("recurring_price")),
            "recurring_price_currency", "USD", "localized_price", money(row.get("price")), "localized_recurring_price", money(row.get("recurring_price")),
            "local_currency", "USD", "show_price", "true"));
        Map<String, String> cat = firstRow("sc_category", "sys_id", row.get("category"));
        m.put("category", cat == null ? map() : map("sys_id", cat.get("sys_id"), "title", cat.get("title")));
        List<Object> catalogs = new ArrayList<>();
        for (String id : list(row.get("sc_catalogs"))) {
            Map<String, String> c = firstRow("sc_catalog", "sys_id", id);
            if (c != null) catalogs.add(map("sys_id", id, "active", !"false".equals(c.get("active")), "title", c.get("title")));
        }
        m.put("catalogs", catalogs);
        return m;
    }

    Map<String, Object> cart(String user) {
        List<Map<String, String>> lines = carts.getOrDefault(user, List.of());
        List<Object> items = new ArrayList<>();
        for (Map<String, String> l : lines) {
            items.add(map("cart_item_id", l.get("cart_item_id"), "catalog_item_id", l.get("catalog_item_id"), "item_name", l.get("item_name"),
                "quantity", l.get("quantity"), "price", money(l.get("price")), "recurring_price", money(l.get("recurring_price")), "localized_price", money(l.get("price"))));
        }
        return map("cart_id", cartIds.computeIfAbsent(user, k -> hex(16)), "subtotal", money(total(lines).toPlainString()), "items", items);
    }

    static BigDecimal total(List<Map<String, String>> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> l : lines) sum = sum.add(Objects.requireNonNullElse(num(l.get("price")), BigDecimal.ZERO).multiply(new BigDecimal(l.get("quantity"))));
        return sum;
    }

    static String money(String amount) {
        return "$" + new DecimalFormat("#,##0.00").format(Objects.requireNonNullElse(num(amount), BigDecimal.ZERO));
    }

    // ------------------------------------------------------------------ small helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof BigDecimal d ? d.toPlainString() : o.toString();
    }

    static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv == null ? new String[0] : csv.split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) m.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    static String lower(String s) { return s.toLowerCase(Locale.ROOT); }

    static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(TS); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String token() {
        byte[] b = new byte[48];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, numbers as BigDecimal) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            if (p.skip() < text.length()) throw p.error("unexpected text");
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at offset " + i);
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private boolean next(char c) {
            if (skip() < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) throw error("expected '" + c + "'");
        }

        private Object value() {
            if (next('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next('}')) return m;
                do {
                    if (skip() >= s.length() || s.charAt(i) != '"') throw error("expected a name");
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (next('[')) {
                List<Object> l = new ArrayList<>();
                if (next(']')) return l;
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (skip() >= s.length()) throw error("unexpected end");
            if (s.charAt(i) == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                i = start;
                throw error("unexpected character");
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (i++; ; ) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                } else if (i < s.length() && s.charAt(i) == 'u' && i + 5 <= s.length()) {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else if (i < s.length()) {
                    char e = s.charAt(i++);
                    b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    quote(b.append(sep), String.valueOf(e.getKey()));
                    write(b.append(':'), e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof Collection<?> c) {
                b.append('[');
                String sep = "";
                for (Object v : c) {
                    write(b.append(sep), v);
                    sep = ",";
                }
                b.append(']');
            } else if (o == null || o instanceof Number || o instanceof Boolean) {
                b.append(o instanceof BigDecimal d ? d.toPlainString() : String.valueOf(o));
            } else {
                quote(b, o.toString());
            }
        }

        static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            b.append('"');
        }
    }
}
