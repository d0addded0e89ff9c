package CalroVia;

/**
 * What a script's statements are written out with (ScriptStatement#generate): the base
 * writer collects text; CodeWriter writes Java code, ExecutionTrace a trace.
 */
public class NameUtils {

    protected StringBuilder out = new StringBuilder();

    public NameUtils write(String text) {
        out.append(text);
        return this;
    }

    /// The text written so far.
    ///
    public String getText() {
        return out.toString();
    }
}
