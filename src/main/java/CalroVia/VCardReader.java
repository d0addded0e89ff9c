package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads vCard text (RFC 6350): unfolds the lines, and hands each property's name (without its
 * group), value and parameters to the listener.
 */
class VCardReader {
    private final VCardListener listener;

    VCardReader(VCardListener listener) {
        this.listener = listener;
    }

    public void parse(String text) {
        String unfolded = text.replace("\r\n ", "").replace("\r\n\t", "").replace("\n ", "").replace("\n\t", "");
        for (String line : unfolded.split("\r?\n")) {
            List<String> parts = new ArrayList<>();
            boolean quoted = false;
            int start = 0;
            int colon = -1;
            // the name and the parameters end at the first ':' outside quotes
            for (int i = 0; i < line.length() && colon < 0; i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && (c == ';' || c == ':')) {
                    parts.add(line.substring(start, i));
                    start = i + 1;
                    colon = c == ':' ? i : -1;
                }
            }
            if (colon < 0) {
                continue;
            }
            String name = parts.get(0);
            listener.addProperty(name.substring(name.indexOf('.') + 1), line.substring(colon + 1));
            for (int i = 1; i < parts.size(); i++) {
                String param = parts.get(i);
                int eq = param.indexOf('=');
                String value = param.substring(eq + 1);
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                // a parameter without a name is a type (vCard 2.1)
                listener.updateProperty(eq < 0 ? "type" : param.substring(0, eq).toLowerCase(), value);
            }
        }
    }
}
