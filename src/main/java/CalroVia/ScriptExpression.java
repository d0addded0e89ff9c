package CalroVia;

/**
 * An attribute value of a script keyword, with [name] or [item.name] references to the
 * attributes of the script's items (a reference without an item reads the default item;
 * a reference to a missing attribute gives ""; "\[" is a literal bracket), each passed through
 * the formatters that follow it: [name | formatter(param, ...) | ...].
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
                String value = resolve(text.substring(i + 1, end), context);
                res.append(value == null ? "" : value);
                i = end + 1;
            } else {
                res.append(c);
                i++;
            }
        }
        return res.toString();
    }

    /// The value of a reference with its formatters, "name | formatter(param, ...) | ...": the
    /// attribute's value passed through each formatter in turn (params plain or quoted).
    ///
    private static String resolve(String reference, Connection3 context) throws ServiceException {
        java.util.List<String> steps = split(reference, '|');
        String value = context.resolve(steps.get(0).trim());
        for (int s = 1; s < steps.size(); s++) {
            String step = steps.get(s).trim();
            int open = step.indexOf('(');
            int close = step.lastIndexOf(')');
            java.util.List<String> params = new java.util.ArrayList<String>();
            if (open >= 0 && close > open && step.substring(open + 1, close).trim().length() > 0) {
                for (String param : split(step.substring(open + 1, close), ',')) {
                    param = param.trim();
                    boolean quoted = param.length() > 1 && (param.charAt(0) == '\'' || param.charAt(0) == '"') && param.charAt(param.length() - 1) == param.charAt(0);
                    params.add(quoted ? param.substring(1, param.length() - 1) : param);
                }
            }
            AttributeFormatter formatter = (AttributeFormatter) context.findFormatter((open < 0 ? step : step.substring(0, open)).trim());
            value = formatter.formatValues(new String[] { value }, params.toArray(new String[0]));
        }
        return value;
    }

    // the parts of the text between the separators that are outside quotes
    private static java.util.List<String> split(String text, char separator) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        char quote = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    @Override
    public String toString() {
        return text;
    }
}
