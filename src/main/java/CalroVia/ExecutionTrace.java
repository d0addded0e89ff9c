package CalroVia;

import java.io.PrintStream;

/**
 * Writes a trace of a script's statements to a stream: each flush() prints what was written.
 */
public class ExecutionTrace extends NameUtils {

    private final PrintStream stream;

    public ExecutionTrace(PrintStream stream) {
        this.stream = stream;
    }

    /// Writes the element of the node with its attributes and line.
    ///
    public ExecutionTrace describe(ScriptNode node) {
        write("<" + node.name);
        for (ScriptAttribute a : node.attributes) {
            write(" " + (a.getPrefix().length() == 0 ? "" : a.getPrefix() + ":") + a.getName() + "=\"" + a.getValue() + "\"");
        }
        write("> at line " + node.line);
        return this;
    }

    public ExecutionTrace message(String text) {
        write(text);
        return this;
    }

    public void flush() {
        stream.println(out);
        out.setLength(0);
    }
}
