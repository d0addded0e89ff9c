package CalroVia;

/**
 * Writes the Java code of a script's statements, with indentation, one statement a line.
 */
public class CodeWriter extends NameUtils {

    private int indent = 0;
    private boolean lineStart = true;
    private String contextName = "context";
    private int variables = 0;

    public CodeWriter(String contextName) {
        this.contextName = contextName;
    }

    @Override
    public CodeWriter write(String text) {
        if (lineStart) {
            for (int i = 0; i < indent; i++) out.append("  ");
            lineStart = false;
        }
        out.append(text);
        return this;
    }

    public CodeWriter newLine() {
        out.append('\n');
        lineStart = true;
        return this;
    }

    /// Ends a statement: ";" and a new line.
    ///
    public CodeWriter endStatement() {
        write(";");
        return newLine();
    }

    /// A name for a new variable of the generated code, unique in this writer.
    ///
    public String declareVariable(String baseName) {
        return baseName + (++variables);
    }

    public CodeWriter indent() {
        indent++;
        return this;
    }

    public CodeWriter unindent() {
        if (indent > 0) indent--;
        return this;
    }

    /// Writes a comment with the line of the node in the script.
    ///
    public CodeWriter writeLocation(ScriptNode node) {
        return write("// " + node.name + " at line " + node.line);
    }

    public CodeWriter writeContextName() {
        return write(contextName);
    }

    /// Writes "new ClassName(arg, ...)": strings and expressions as string literals, null as
    /// null, other values as they are.
    ///
    public CodeWriter writeInstance(String className, Object... args) {
        write("new " + className + "(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) write(", ");
            Object a = args[i];
            if (a == null) write("null");
            else if (a instanceof String || a instanceof ScriptExpression) write(literal(a.toString()));
            else write(a.toString());
        }
        return write(")");
    }

    /// Writes "ClassName nameN = new ClassName(arg, ...);" and gives the variable's name.
    ///
    public String initCall(String className, Object... args) {
        String variable = declareVariable("field");
        write(className + " " + variable + " = ");
        writeInstance(className, args);
        endStatement();
        return variable;
    }

    private static String literal(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
