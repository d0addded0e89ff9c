package CalroVia;

/**
 * An attribute value of a script keyword, with [name] or [item.name] references to the
 * attributes of the script's items (a reference without an item reads the default item;
 * a reference to a missing attribute gives ""; "\[" is a literal bracket).
 */
public class ScriptExpression {

    private final String text;
    private final ScriptNode node;

    public ScriptExpression(String text, ScriptNode node) {
        this.text = text;
        this.node = node;
    }

    /// Whether the value has references, so that it may differ from one run to the next.
    ///
    public boolean isDynamic() {
        return text != null && text.replace("\\[", "").indexOf('[') >= 0;
    }

    public String evaluate(Connection3 context) throws ServiceException {
        if (text == null) return null;
        StringBuilder res = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '[') {
                res.append('[');
                i += 2;
            } else if (c == '[') {
                int end = text.indexOf(']', i);
                if (end < 0) throw new SourceLocationException(node == null ? "expression" : node.name, "Missing ']' in " + text + ".", node);
                String value = context.resolve(text.substring(i + 1, end).trim());
                res.append(value == null ? "" : value);
                i = end + 1;
            } else {
                res.append(c);
                i++;
            }
        }
        return res.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
