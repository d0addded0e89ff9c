package CalroVia;

/**
 * The element names a keyword is written with, e.g. "match", "rsb:match", "api:match", "arc:match".
 */
public class KeywordTag {

    private final String[] names;

    public KeywordTag(String... names) {
        this.names = names;
    }

    /// The location of an error of a keyword's step, e.g. "rsb:restrict (compile)".
    ///
    public static String format(String keyword, String step) {
        return keyword + " (" + step + ")";
    }

    /// The name the node's element is written with, if it is one of this keyword's names;
    /// otherwise the keyword's first prefixed name.
    ///
    public String nameFor(ScriptNode node) {
        if (node != null) {
            for (String name : names) {
                if (name.equalsIgnoreCase(node.name)) return node.name;
            }
        }
        return names.length > 1 ? names[1] : names[0];
    }
}
