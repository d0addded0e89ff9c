/*
 * Parses a key-identifier option into lists of primary-key columns per table, plus an optional
 * default for all tables. Rules are divided by separator tokens. Each rule is either "*" or a
 * table pattern, followed by "=" and a comma-separated list of keys. A missing catalog or schema
 * falls back to the names passed to the constructor. getKeys looks up the exact catalog, schema
 * and table, and otherwise returns the star rule's keys, or null if no star rule was parsed.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.HashMap;

public class PrimaryKeyParser
{
    private final String catalogName;
    private final String schemaName;
    /**
     * Keys of the "*" rule; null until one is parsed, after which another star entry is rejected,
     * even in a later call to parse.
     */
    private String[] defaultKeys;
    /**
     * Keyed by catalog, schema and table joined with newlines, the same form buildPatternKey
     * produces for lookups.
     */
    private HashMap<String, String[]> keysByPattern;
    
    public PrimaryKeyParser(final String catalogName, final String schemaName) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.defaultKeys = null;
        this.keysByPattern = new HashMap<String, String[]>();
    }
    
    public String[] getKeys(final String catalog, final String schema, final String table) {
        final String keyForPattern = this.buildPatternKey(catalog, schema, table);
        // The match is exact and case-sensitive on all three parts; there is no partial or
        // wildcard match per table.
        if (this.keysByPattern.containsKey(keyForPattern)) {
            return this.keysByPattern.get(keyForPattern);
        }
        return this.defaultKeys;
    }
    
    public void parse(final String value) throws ServiceException {
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        try {
            final Tokenizer tokenizer = new Tokenizer(value);
            // Becomes 1 once a rule has been read, so a second rule without a separator between
            // them is rejected; each separator resets it.
            int afterRule = 0;
            while (!tokenizer.isAtEnd()) {
                final Token token = tokenizer.peek();
                if (token.isSeparator()) {
                    tokenizer.skip();
                    afterRule = 0;
                }
                else {
                    if (afterRule != 0) {
                        throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers must have semicolons between rules");
                    }
                    String[] pattern = null;
                    final ArrayList list = new ArrayList();
                    // A quoted "*" is not the default rule and goes through the table-pattern path
                    // instead.
                    if (token.matches("*") && !token.quoted) {
                        if (this.defaultKeys != null) {
                            throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers cannot contain multiple star entries");
                        }
                        tokenizer.skip();
                    }
                    else {
                        pattern = NameParser.parseName(tokenizer).getParts();
                        if (pattern.length > 3) {
                            throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers table pattern [" + StringUtils.join(".", pattern) + "] must have one of these forms: catalog.schema.table schema.table table");
                        }
                        // Index 0 is read as the catalog, 1 as the schema and 2 as the table.
                        if (StringUtils.isNullOrEmpty(pattern[0])) {
                            pattern[0] = this.catalogName;
                        }
                        if (StringUtils.isNullOrEmpty(pattern[1])) {
                            pattern[1] = this.schemaName;
                        }
                        if (StringUtils.isNullOrEmpty(pattern[2])) {
                            throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers table pattern [" + StringUtils.join(".", pattern) + "] must have a table name");
                        }
                        // Catalog and schema are checked again after defaulting, so they fail only
                        // when neither the pattern nor the constructor supplied them.
                        if (StringUtils.isNullOrEmpty(pattern[0])) {
                            throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers table pattern [" + StringUtils.join(".", pattern) + "] must have a catalog because the connection does not have one");
                        }
                        if (StringUtils.isNullOrEmpty(pattern[1])) {
                            throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers table pattern [" + StringUtils.join(".", pattern) + "] must have a schema because the connection does not have one");
                        }
                    }
                    tokenizer.expect("=");
                    boolean afterFirstKey = false;
                    // Keys are read until a separator or the end, so "*=id,code" sets the default
                    // keys to {id, code}. "t=" gives an empty array, and a repeated key fails.
                    while (!tokenizer.isAtEnd() && !tokenizer.peek().isSeparator()) {
                        if (afterFirstKey) {
                            tokenizer.expect(",");
                        }
                        afterFirstKey = true;
                        final String key = tokenizer.nextToken().text;
                        if (list.contains(key)) {
                            throw ExceptionFactory2.create(ErrorCategory.CORE, "PrimaryKeyIdentifiers table has duplicate key [" + key + "]");
                        }
                        list.add(key);
                    }
                    final String[] keys = (String[])list.toArray(new String[list.size()]);
                    if (pattern == null) {
                        this.defaultKeys = keys;
                    }
                    else {
                        // A later rule for the same table replaces the earlier one without error.
                        this.keysByPattern.put(StringUtils.join("\n", pattern), keys);
                    }
                    afterRule = 1;
                }
            }
        }
        catch (Exception ex) {
            // Every failure, tokenizer errors included, reaches the caller wrapped with the
            // option's name in the message.
            throw ErrorFactory2.wrapException(ex, new ErrorInfo(ErrorCategory.CORE, "Could not process PrimaryKeyIdentifiers option: " + StringUtils.getMessage(ex)));
        }
    }
    
    private String buildPatternKey(final String catalog, final String schema, final String table) {
        // The newline separator keeps the parts apart: ("c", "s", "t") gives "c\ns\nt".
        return catalog + "\n" + schema + "\n" + table;
    }
}
