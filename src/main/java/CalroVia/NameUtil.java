package CalroVia;

/**
 * The names of scripts: a script's resource path "a/b/name.rsb" is the compiled script
 * "a.b.name", of prefix "a.b" and suffix "name".
 */
public class NameUtil {

    /// The part of the script's dotted name before its last dot ("" for a path without folders).
    ///
    public static String getPrefix(String path) {
        String name = toDotted(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    /// The last part of the script's dotted name: its file name without the extension.
    ///
    public static String getSuffix(String path) {
        String name = toDotted(path);
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String toDotted(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return (dot > slash ? path.substring(0, dot) : path).replace('/', '.');
    }

    /// Whether the path of an rsb:call is a script's (a scheme such as resource://, or a file of
    /// a script or workbook) rather than an operation's name.
    ///
    public static boolean isScriptPath(String path) {
        String name = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
        name = name.toLowerCase();
        return name.contains("://") || name.endsWith(".rsb") || name.endsWith(".rsd") || name.endsWith(".xlsx") || name.endsWith(".xltx");
    }
}
