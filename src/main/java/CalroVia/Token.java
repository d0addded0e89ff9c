package CalroVia;

/**
 * A token of a Tokenizer: a name (bare, or quoted with "", [] or ``) or one of the symbols ; = , . *;
 * or of a TokenStream, a SQL statement's words, quoted names, strings, numbers and symbols, with
 * its type and the quotes around it.
 */
class Token
{
    public final String text;
    public final boolean quoted;
    final boolean symbol;
    public final TokenType type;
    public final String quoteStart;
    public final String quoteEnd;

    Token(final String text, final boolean quoted, final boolean symbol) {
        this(symbol ? TokenType.Symbol : TokenType.Identifier, text, quoted ? "" : null, quoted ? "" : null);
    }

    Token(final TokenType type, final String text, final String quoteStart, final String quoteEnd) {
        this.text = text;
        this.quoted = quoteStart != null;
        this.symbol = type == TokenType.Symbol;
        this.type = type;
        this.quoteStart = quoteStart;
        this.quoteEnd = quoteEnd;
    }

    /**
     * Whether the token is the ';' between two rules.
     */
    public boolean isSeparator() {
        return this.symbol && this.text.equals(";");
    }

    /**
     * Whether the token is the word or symbol, in any case.
     */
    public boolean matches(final String text) {
        return this.text.equalsIgnoreCase(text);
    }
}
