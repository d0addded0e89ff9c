package CalroVia;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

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
}
