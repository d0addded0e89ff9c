package CalroVia;

import java.util.ArrayList;

/**
 * Reads a dotted name (catalog.schema.table, schema.table or table) from a Tokenizer.
 */
class NameParser
{
    private final String[] parts;

    private NameParser(final String[] parts) {
        this.parts = parts;
    }

    /**
     * Reads the names joined by '.'.
     */
    public static NameParser parseName(final Tokenizer tokenizer) throws ServiceException {
        final ArrayList<String> names = new ArrayList<String>();
        while (true) {
            final Token token = tokenizer.nextToken();
            if (token.symbol) {
                throw ExceptionFactory2.create(ErrorCategory.CORE, "Expected a name but found [{0}]", token.text);
            }
            names.add(token.text);
            if (tokenizer.isAtEnd() || !tokenizer.peek().symbol || !tokenizer.peek().matches(".")) {
                break;
            }
            tokenizer.skip();
        }
        return new NameParser(names.toArray(new String[names.size()]));
    }

    /**
     * The parts, right-aligned in three (catalog, schema, table; null where the name has none),
     * or all of them when there are more.
     */
    public String[] getParts() {
        if (this.parts.length >= 3) {
            return this.parts.clone();
        }
        final String[] aligned = new String[3];
        System.arraycopy(this.parts, 0, aligned, 3 - this.parts.length, this.parts.length);
        return aligned;
    }
}
