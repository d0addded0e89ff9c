package CalroVia;

/**
 * A keyword of the script language (rsb:call, rsb:match, ...), made from a script element.
 */
public interface ScriptKeyword {

    /// The element name the keyword was written with (e.g. "rsb:match").
    ///
    public String getName();

    /// Offers the node that follows this keyword's node; a keyword with an else branch takes it.
    /// Other keywords leave it.
    ///
    public default void attach(ScriptNode node) {
    }
}
