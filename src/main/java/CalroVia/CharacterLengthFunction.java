package CalroVia;

/**
 * The CharacterLengthFunction rewrites CHARACTER_LENGTH as the CHAR_LENGTH function
**/
class CharacterLengthFunction extends FunctionRewriteRule implements RewriteRule {
    private static final String FUNCTION_NAME = "CHARACTER_LENGTH";

    /**
     * Rewrite the CHARACTER_LENGTH function to CHAR_LENGTH function
     *
     * @param expr a Value Expression
     * @return the CHAR_LENGTH function, or the expression itself
     * @throws Exception if the process fails
     */
    @Override
    public QueryResultSet rewrite(ColumnReference expr) throws Exception {

        // Casts without a check, so expr must be a FunctionCall, which a true result from matches
        // is expected to guarantee.
        final ColumnList features = ((FunctionCall) expr).getArguments();
        if (features.size() == 1) {
            // only the single-argument form is rewritten
            return replaceFunction("CHAR_LENGTH", features, (FunctionCall) expr);
        } else {
            // Calls with zero or several arguments come back as the same object, unchanged.
            return expr;
        }
    }

    /**
     * Check if this object matches "CHARACTER_LENGTH".
     *
     * @param expr the query expression
     * @return true if this object matches "CHARACTER_LENGTH"
     */
    @Override
    public boolean matches(ColumnReference expr) {
        return isFunction(FUNCTION_NAME, expr);
    }
}
