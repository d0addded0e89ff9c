package CalroVia;

/**
 * Splits an option's text such as PrimaryKeyIdentifiers into tokens: names, bare or quoted with
 * "", [] or ``, and the symbols ; = , . * between them. Whitespace outside quotes is skipped.
 */
class Tokenizer
{
    private static final String SYMBOLS = ";=,.*";

    private final String text;
    private int position;
    private Token next;

    public Tokenizer(final String text) {
        this.text = text;
        this.position = 0;
    }

    public boolean isAtEnd() throws ServiceException {
        return this.peek() == null;
    }

    /**
     * The next token, left in place; null at the end of the text.
     */
    public Token peek() throws ServiceException {
        if (this.next == null) {
            this.next = this.read();
        }
        return this.next;
    }

    public void skip() throws ServiceException {
        this.nextToken();
    }

    /**
     * Takes the next token, which must be there.
     */
    public Token nextToken() throws ServiceException {
        final Token token = this.peek();
        if (token == null) {
            throw ExceptionFactory2.create(ErrorCategory.CORE, "Unexpected end of [{0}]", this.text);
        }
        this.next = null;
        return token;
    }

    /**
     * Takes the next token, which must be the symbol.
     */
    public void expect(final String symbol) throws ServiceException {
        final Token token = this.nextToken();
        if (!token.symbol || !token.matches(symbol)) {
            throw ExceptionFactory2.create(ErrorCategory.CORE, "Expected [{0}] but found [{1}] in [{2}]", symbol, token.text, this.text);
        }
    }

    private Token read() throws ServiceException {
        while (this.position < this.text.length() && Character.isWhitespace(this.text.charAt(this.position))) {
            this.position++;
        }
        if (this.position >= this.text.length()) {
            return null;
        }
        final char c = this.text.charAt(this.position);
        if (SYMBOLS.indexOf(c) >= 0) {
            this.position++;
            return new Token(String.valueOf(c), false, true);
        }
        if (c == '"' || c == '[' || c == '`') {
            final int end = this.text.indexOf(c == '[' ? ']' : c, this.position + 1);
            if (end < 0) {
                throw ExceptionFactory2.create(ErrorCategory.CORE, "The name that starts at position {0} of [{1}] is not closed", this.position + 1, this.text);
            }
            final Token token = new Token(this.text.substring(this.position + 1, end), true, false);
            this.position = end + 1;
            return token;
        }
        final int start = this.position;
        while (this.position < this.text.length() && !Character.isWhitespace(this.text.charAt(this.position)) && SYMBOLS.indexOf(this.text.charAt(this.position)) < 0) {
            this.position++;
        }
        return new Token(this.text.substring(start, this.position), false, false);
    }
}
