package CalroVia;

/**
 * Splits a property value into tokens at a delimiter that may change from one token to the next.
 */
class ValueTokenizer {
    private String text = "";
    private int position = 0;
    private char delimiter = ';';

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        this.position = 0;
    }

    public boolean hasMoreTokens() {
        return position < text.length();
    }

    /** The text up to the next delimiter (or the end), or null when none is left. */
    public String nextToken() {
        if (!hasMoreTokens()) {
            return null;
        }
        int end = text.indexOf(delimiter, position);
        if (end < 0) {
            end = text.length();
        }
        String token = text.substring(position, end);
        position = end + 1;
        return token;
    }

    /** The text not read yet. */
    public String remainder() {
        return hasMoreTokens() ? text.substring(position) : "";
    }
}
