package CalroVia;

/**
 * An error of a script keyword, located at the keyword's line in the script.
 */
public class SourceLocationException extends ServiceException {

    public SourceLocationException(String keyword, String message, ScriptNode node) {
        super(keyword + (node == null ? "" : " (line " + node.line + ")"), message);
    }
}
