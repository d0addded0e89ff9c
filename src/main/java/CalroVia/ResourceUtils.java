package CalroVia;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Helpers for the names and paths of scripts and operations.
 */
public class ResourceUtils {

    /// The name or path trimmed, with '/' as the separator; null for null.
    ///
    public static String normalize(String name) {
        return name == null ? null : name.trim().replace('\\', '/');
    }

    /// Splits a path "name?a=1&b=2": the parameters of the query (URL-decoded) are set in params.
    ///
    /// @return the name (the path without the query)
    ///
    public static String parsePath(String path, ChoiceRecord params) throws ServiceException {
        int q = path.indexOf('?');
        if (q < 0) return path;
        for (String pair : path.substring(q + 1).split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.setValue(name, value);
        }
        return path.substring(0, q);
    }

    /// The name of an operation: the name of its class.
    ///
    public static String getOperationName(AuthConfigurer operation) {
        return operation.getClass().getSimpleName();
    }

    /// The location of an operation's errors.
    ///
    public static String toLocation(String operationName) {
        return "op:" + operationName;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /// A file path as the name of a class-path resource: '/' separators, no leading "/" or "./".
    ///
    public static String toResourcePath(String path) {
        String res = normalize(path);
        while (res.startsWith("/") || res.startsWith("./")) res = res.substring(res.startsWith("/") ? 1 : 2);
        return res;
    }

    /// The text (UTF-8) of the class-path resource.
    ///
    public static String readResource(String path) throws ServiceException {
        try (java.io.InputStream in = ResourceUtils.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new ServiceException("rsb:load_script", "The script " + path + " could not be found.");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new ServiceException("rsb:load_script", "The script " + path + " could not be read: " + e.getMessage(), e);
        }
    }

    /// The text (UTF-8) of an entry of a jar file: "file.jar!/entry".
    ///
    public static String readJar(String path) throws ServiceException {
        int bang = path.indexOf("!/");
        if (bang < 0) throw new ServiceException("rsb:load_script", "The jar path " + path + " names no entry (file.jar!/entry).");
        try (java.util.jar.JarFile jar = new java.util.jar.JarFile(path.substring(0, bang))) {
            java.util.jar.JarEntry entry = jar.getJarEntry(path.substring(bang + 2));
            if (entry == null) throw new ServiceException("rsb:load_script", "The script " + path + " could not be found.");
            return new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new ServiceException("rsb:load_script", "The script " + path + " could not be read: " + e.getMessage(), e);
        }
    }

    /// The script of the driver's script table (CatalogSchemas) that the path names: "NAME" of the
    /// ServiceNow catalog, or "CATALOG/NAME" (parameters after '?' are not part of the name).
    ///
    public static String readDatabase(Connection3 conn, String path) throws ServiceException {
        String name = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
        int slash = name.indexOf('/');
        CatalogSchemas catalog = slash < 0 ? CatalogSchemas.getServiceNow() : CatalogSchemas.getCatalog(name.substring(0, slash));
        String script = catalog.getDefinition(name.substring(slash + 1));
        if (script == null) throw new ServiceException("rsb:load_script", "The script " + name + " could not be found in the script table.");
        return script;
    }

    /// The file of a script path an operation names: a relative path is taken in the folder of
    /// the script that runs (as it is when that has no folder).
    ///
    public static String resolveSource(Connection3 conn, String path) {
        String current = conn.pathStack.isEmpty() ? null : new java.io.File(conn.pathStack.peek()).getParent();
        return current == null || new java.io.File(path).isAbsolute() ? path : new java.io.File(current, path).getPath();
    }

    /// The items of a list, trimmed (empty ones left out), separated by any of the separators
    /// (null: a comma).
    ///
    public static Vector splitList(String list, String separators) {
        Vector<String> res = new Vector<String>();
        for (String item : StringUtils.splitTokens(list, true, (separators == null ? "" : separators).toCharArray(), true, false)) res.add(item);
        return res;
    }

    /// The text (UTF-8) that the Base64 text encodes.
    ///
    public static String decodeBase64(String text) {
        return new String(java.util.Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    /// Whether a file name has no extension.
    ///
    public static boolean isBareName(String name) {
        return name.indexOf('.') < 0;
    }

    /// The items of a comma-separated list, trimmed (empty ones left out).
    ///
    public static String[] parseList(String list) {
        Vector<String> res = new Vector<String>();
        for (String item : list.split(",")) {
            if (item.trim().length() > 0) res.add(item.trim());
        }
        return res.toArray(new String[0]);
    }

    /// The id of the operation a resource path names: its file name without the extension.
    ///
    public static String resolveId(String resource) {
        if (resource == null) return null;
        String name = normalize(resource).substring(normalize(resource).lastIndexOf('/') + 1);
        return name.indexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    /// The path of the resource that the request of this thread asks for ("" when none).
    ///
    public static String getBaseUrl() {
        RequestInfo info = RequestHolder.current();
        return info == null || info.getRequest() == null ? "" : info.getRequest().getPath();
    }

    /// The name as it is kept when it has a namespace prefix ("header:Name"), else null: such
    /// names keep their case; the others are normalized.
    ///
    public static String lookup(String name) {
        return name.indexOf(':') > 0 ? name : null;
    }
}
