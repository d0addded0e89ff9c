package CalroVia;

/**
 * A token of a Tokenizer: a name (bare, or quoted with "", [] or ``) or one of the symbols ; = , . *
 */
class Token
{
    public final String text;
    public final boolean quoted;
    final boolean symbol;

    Token(final String text, final boolean quoted, final boolean symbol) {
        this.text = text;
        this.quoted = quoted;
        this.symbol = symbol;
    }

    /**
     * Whether the token is the ';' between two rules.
     */
    public boolean isSeparator() {
        return this.symbol && this.text.equals(";");
    }

    public boolean matches(final String text) {
        return this.text.equals(text);
    }
}
