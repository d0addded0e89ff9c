/*
 * Removes references to a given set of columns from the criteria part of a query tree, matching
 * names case-insensitively. A matching field reference is rewritten to null. rewriteExpression
 * then drops any comparison that lost an operand, and reduces a compound condition to whichever
 * side is left, or to null when neither is. Subtrees that need no change come back as the same
 * object, and that identity is what signals a change.
 */
package CalroVia;

public class ColumnExclusionRewriter extends QueryTreeRewriter
{
    private String[] excludedColumns;

    public ColumnExclusionRewriter(String[] excludedColumns)
    {
        this.excludedColumns = excludedColumns;
    }

    @Override
    protected QueryResultSet rewriteNode(QueryResultSet item) throws Exception
    {
        // Only field references met while the inherited clause is CRITERIA are removed; other
        // nodes and other clauses go to the base rewrite.
        if(QueryClause.CRITERIA == clause && item instanceof FieldRef)
        {
            String colName = ((FieldRef)item).getName();

            for(String col : excludedColumns)
            {
                if(StringUtils.equalsIgnoreCase(col, colName))
                {
                    return null;
                }
            }
        }

        return super.rewriteNode(item);
    }

    @Override
    protected SearchCondition rewriteExpression(SearchCondition expr) throws Exception
    {
        if(expr instanceof CompoundCondition)
        {
            CompoundCondition logicalExpr = (CompoundCondition)expr;
            QueryResultSet childLeft = rewriteNode(logicalExpr.getLeft());
            QueryResultSet childRight = rewriteNode(logicalExpr.getRight());

            // Reference comparison: a child replaced by a new object or by null means this
            // condition has to be rebuilt or dropped.
            if((childLeft != logicalExpr.getLeft()) || (childRight != logicalExpr.getRight()))
            {
                if(childLeft != null && childRight != null)
                {
                    return new CompoundCondition(childLeft, logicalExpr.getOperator(), childRight);
                }
                else if(childLeft != null)
                {
                    // With one side gone, the other takes the whole condition's place, e.g. a = 1
                    // AND b = 2 with b excluded leaves a = 1.
                    return (SearchCondition)childLeft;
                }
                else if(childRight != null)
                {
                    return (SearchCondition)childRight;
                }

                return null;
            }

            return logicalExpr;
        }
        else if(expr instanceof Comparison)
        {
            Comparison comparisonExpr = (Comparison)expr;
            QueryResultSet childLeft = rewriteNode(comparisonExpr.getLeft());
            QueryResultSet childRight = rewriteNode(comparisonExpr.getRight());

            if((childLeft != comparisonExpr.getLeft()) || (childRight != comparisonExpr.getRight()))
            {
                // A comparison needs both operands; losing either one removes the whole
                // comparison.
                if(childLeft != null && childRight != null)
                {
                    return new Comparison(childLeft, comparisonExpr.getOperator(), childRight);
                }

                return null;
            }

            return comparisonExpr;
        }

        return super.rewriteExpression(expr);
    }
}
