/*
 * Parses a column definition from a token stream, and writes column definitions and a few SQL
 * fragments back as text. parseColumnDef consumes the column name, then lets parseDataType read
 * the type and its parenthesized arguments, then reads any PRIMARY KEY and NOT NULL clauses.
 * buildColumnDef turns such a definition back into text through formatType and the dialect's
 * identifier quoting.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

public class SqlColumnParser {
    public static DataTypeSpec parseDataType(TokenStream tokens, String[] dataTypes) throws Exception {
        Token typeToken = tokens.next();
        String dataType = null;
        // Without a list the first token is taken as the type as it stands; with a list it must
        // match an entry or an error follows.
        if (dataTypes != null) {
            tokens.peek();
            String normalType = null;
            String matchedType = null;
            for (int i = 0; i < dataTypes.length; i++) {
                String tryItem = dataTypes[i];
                // The number of spaces in an entry is the number of extra tokens to compare, e.g.
                // one for DOUBLE PRECISION; those tokens are consumed by next only on a match.
                int spaceCount = countChar(tryItem, ' ');
                if (spaceCount > 0) {
                    // multi-word type: compare the current token together with the following ones
                    Token[] matchToken = tokens.peekTokens(spaceCount);
                    String matchString = joinTokens(matchToken);
                    if (StringUtils.equals(tryItem, typeToken.text + " " + matchString)) {
                        matchedType = tryItem;
                        for (int j = 0; j < spaceCount; ++j) {
                            tokens.next();
                        }
                        // A multi-word match ends the search at once, while a single-word match is
                        // only remembered. So with entries INT and INT UNSIGNED and input INT
                        // UNSIGNED, the two-word entry wins in either order.
                        break;
                    }
                } else if (StringUtils.equals(typeToken.text, tryItem)) {
                    normalType = tryItem;
                }
            }
            if (matchedType != null || normalType != null) {
                dataType = matchedType == null ? normalType : matchedType;
            }
        } else {
            dataType = typeToken.text;
        }
        if (dataType == null) {
            throw ErrorFactory.statementError("Invalid data type formatter.");
        }
        Token openToken = tokens.peek();
        List<String> argList = new ArrayList<>();
        // Arguments are kept as raw token text up to the closing parenthesis; a comma is skipped
        // by reading the next token, so (10, 2) yields 10 and 2.
        if (openToken.matches("(")) {
            tokens.next();
            while (!tokens.atEnd()) {
                Token token = tokens.next();
                if (token.type == TokenType.Null) {
                    throw ErrorFactory.statementError("Invalid data type formatter.");
                }
                if (token.matches(",")) {
                    token = tokens.next();
                }
                if (token.matches(")")) {
                    break;
                }
                argList.add(token.text);
            }
        }
        return new DataTypeSpec(dataType, argList.toArray(new String[argList.size()]));
    }

    public static ColumnDefinition parseColumnDef(TokenStream tokens, String[] dataTypes, SqlVisitor columnResolver) throws Exception {
        Token nameToken = tokens.next();
        ColumnDefinition column = new ColumnDefinition();
        column.name = resolveName(nameToken, columnResolver);

        DataTypeSpec spec = SqlColumnParser.parseDataType(tokens, dataTypes);
        column.dataType = spec.getName();
        // The first argument becomes the length and the second the scale; any further ones are
        // dropped.
        if (spec.getArguments().length >= 1) {
            column.length = spec.getArguments()[0];
        }
        if (spec.getArguments().length >= 2) {
            column.scale = spec.getArguments()[1];
        }

        Token token;
        // PRIMARY must be followed by KEY and NOT by NULL; these clauses may come in any order,
        // and the first other token ends the loop without being consumed.
        while (true) {
            token = tokens.peek();
            if (token.matches("PRIMARY")) {
                tokens.next();
                tokens.expect("KEY");
                column.primaryKey = true;
            } else if (token.matches("NOT")) {
                tokens.next();
                tokens.expect("NULL");
                column.nullable = false;
            } else {
                break;
            }
        }

        return column;
    }

    /**
     * DECIMAL with 10 and 2 gives DECIMAL(10,2); an empty size drops the scale too, so only the
     * name is written.
     */
    public static String formatType(String typeName, String size, String scale) {
        if (StringUtils.isNullOrEmpty(size)) {
            return typeName;
        }
        if (StringUtils.isNullOrEmpty(scale)) {
            return typeName + "(" + size + ")";
        }
        return typeName + "(" + size + "," + scale + ")";
    }

    public static String buildColumnDef(ColumnDefinition column, SqlDialect dialect) {
        StringBuilder sb = new StringBuilder();
        // The result begins with a space, and clauses follow the fixed order NOT NULL, PRIMARY
        // KEY, DEFAULT; NOT NULL is written only when nullable equals false.
        sb.append(" ").append(dialect.quoteIdentifier(IdentifierQuoter.normalize(column.name, dialect)));
        sb.append(" ").append(formatType(column.dataType, column.length, column.scale));
        if (Boolean.FALSE.equals(column.nullable)) {
            sb.append(" NOT NULL");
        }
        if (column.primaryKey) {
            sb.append(" PRIMARY KEY");
        }
        if (!StringUtils.isNullOrEmpty(column.defaultValue)) {
            sb.append(" DEFAULT ").append(column.defaultValue);
        }
        return sb.toString();
    }

    public static String resolveName(Token token, SqlVisitor resolver) throws Exception {
        String name = null;
        if (resolver != null) {
            name = resolver.visitColumn(token);
        }
        // An empty or null answer from the resolver, or no resolver at all, falls back to the raw
        // token text.
        return StringUtils.isNullOrEmpty(name) ? token.text : name;
    }

    public static String quoteName(String name, SqlDialect dialect) {
        return dialect.quoteIdentifier(IdentifierQuoter.normalize(name, dialect));
    }

    public static String formatNegated(FunctionCall function, CommandContext ctx) throws Exception {
        StringBuilder sb = new StringBuilder();
        ColumnList params = function.getArguments();
        // No arguments yields null; otherwise arguments a and b give -(a, b), each argument
        // formatted by the context.
        if (params.size() == 0) {
            return null;
        }
        sb.append("-(");
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(ctx.format((QueryResultSet) params.get(i)));
        }
        sb.append(")");
        return sb.toString();
    }

    public static String formatCollate(FunctionCall function, CommandContext ctx) throws Exception {
        StringBuilder sb = new StringBuilder();
        ColumnList params = function.getArguments();
        if (params.size() == 0) {
            return null;
        }
        sb.append(ctx.format((QueryResultSet) params.get(0)));
        sb.append(" collate ");
        // The second argument must be a Literal naming the collation; without one
        // utf8mb4_unicode_ci is used, and arguments past the second are ignored.
        sb.append(params.size() >= 2 ? ((Literal) params.get(1)).getValue()
                : "utf8mb4_unicode_ci");
        return sb.toString();
    }

    private static int countChar(String text, char ch) {
        int count = 0;
        // A null text counts as zero matches.
        if (text == null) {
            return count;
        }
        for (int i = 0; i < text.length(); i++) {
            if (ch != text.charAt(i)) {
                continue;
            }
            count++;
        }
        return count;
    }

    private static String joinTokens(Token[] tokens) {
        // Null or no tokens join to an empty string.
        if (tokens == null || tokens.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            if (i != 0) {
                sb.append(" ");
            }
            sb.append(tokens[i].text);
        }
        return sb.toString();
    }
}
