package CalroVia;

/**
 * The NullSafeRewriter rewrites the boolean expression to a null-safe version.
 */
class NullSafeRewriter extends QueryTreeRewriter {

    /**
     * Rewrites the BooleanExpression to a null-safe version.
     */
    @Override
    protected SearchCondition rewriteCondition(SearchCondition node) throws Exception {
        if (node instanceof CompoundCondition) {
            final CompoundCondition bNode = (CompoundCondition) node;

            // 1. left side; a non-boolean operand gets IS PREDICT TRUE
            QueryResultSet leftNew = rewriteNode(bNode.getLeft());
            // A non-condition operand is wrapped as "operand IS PREDICT TRUE", so it is tested as
            // a boolean.
            if (false == leftNew instanceof SearchCondition) {
                leftNew = new Comparison(leftNew, Operator.IS, "PREDICT TRUE", new Literal(ColumnType.trueValue()));
            }
            // 2. right side
            QueryResultSet rightNew = rewriteNode(bNode.getRight());
            if (false == rightNew instanceof SearchCondition) {
                rightNew = new Comparison(rightNew, Operator.IS, "PREDICT TRUE", new Literal(ColumnType.trueValue()));
            }

            // A new node is built only when an operand changed by identity; otherwise the original
            // node is returned.
            if (leftNew != bNode.getLeft() || rightNew != bNode.getRight()) {
                // 3. return the rewritten condition
                return new CompoundCondition(leftNew, bNode.getOperator(), rightNew);
            }
        } else if (node instanceof NotCondition) {
            // 1. get the operand
            final QueryResultSet operand = ((NotCondition)node).getOperand();
            // 2. when the operand is not a BooleanExpr, add IS PREDICT TRUE to it and return it
            if (false == operand instanceof SearchCondition){
                // A boolean TRUE built from text, where the compound branch uses
                // ColumnType.trueValue().
                final ColumnType trueConstant = new ColumnType(ValueType.BOOLEAN, "TRUE");
                final Comparison isPredictTrue = new Comparison(operand, Operator.IS, "PREDICT TRUE", new Literal(trueConstant));
                return new NotCondition(isPredictTrue);
            }
        } else {
            // Every node that is neither compound nor NOT goes to the default rewrite.
            return super.rewriteCondition(node);
        }
        // A NOT whose operand is already a SearchCondition is returned unchanged, and its operand
        // is not rewritten here.
        return node;

    }
}
