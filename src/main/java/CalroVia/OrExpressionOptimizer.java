/*
 * Rewrites OR conditions so that comparisons on the same column collapse into one IN: a = 1 OR a =
 * 2 becomes a IN (1, 2), an equality merges into an IN list, and two IN lists are concatenated.
 * rewriteExpression takes the base rewriter's result and tries tryMergeOr with both operand
 * orders. When one side is itself an OR, findMatchingTerm searches it recursively for a term on
 * the same column; that term is merged with the outer comparison and then removed from the nested
 * OR by ColumnReplacer. Column names compare case-insensitively, and values are not deduplicated.
 */
package CalroVia;

/**
 * Optimizes the conditions to replace ORs on EQUALS and INs with single IN expression
 */
public class OrExpressionOptimizer extends QueryTreeRewriter {

    @Override
    protected SearchCondition rewriteExpression(SearchCondition expression) throws Exception {
        // The base rewrite runs first, and its result is what gets inspected and returned when no
        // merge applies.
        SearchCondition cmp = super.rewriteExpression(expression);
        if(cmp instanceof CompoundCondition) {
            CompoundCondition cc = (CompoundCondition)cmp;
            QueryResultSet left = cc.getLeft();
            QueryResultSet right = cc.getRight();
            if(cc.getOperator() == LogicalOperator.Or) {
                SearchCondition leftCmp = tryMergeOr(cc, left, right);
                if(leftCmp != null) {
                    return leftCmp;
                }

                // The swapped call is needed because tryMergeOr's branches are one-sided: for
                // example, a IN (1) OR a = 2 only matches the equality-then-IN branch when the
                // operands are reversed.
                SearchCondition rightCmp = tryMergeOr(cc, right, left);
                if(rightCmp != null) {
                    return rightCmp;
                }
            }
        }
        return cmp;
    }

    /**
     * Merge two Equals comparisons if they are compare the same column, merges Eq and IN, mergs two INs
     * @param left - left QueryResultSet of the compound
     * @param right - right QueryResultSet of the component
     * @return can be null if could not be merged
     * @throws ServiceException
     */
    private SearchCondition tryMergeOr(CompoundCondition cc, QueryResultSet left, QueryResultSet right) throws ServiceException {
        // This is an else-if chain, so two equalities on different columns return null here and
        // never reach the nested-OR branch.
        if(isSimpleComparison(left, Operator.EQUAL) && isSimpleComparison(right, Operator.EQUAL)) {
            if(sameColumn((Comparison)left, (Comparison)right)) {
                return combineEquals((Comparison) left, (Comparison) right);
            }
        } else if(isSimpleComparison(left, Operator.EQUAL) && isSimpleComparison(right, Operator.IN)) {
            if(sameColumn((Comparison)left, (Comparison)right)) {
                return appendInValue((Comparison) left, (Comparison) right);
            }
        } else if(isSimpleComparison(left, Operator.IN) && isSimpleComparison(right, Operator.IN)) {
            if(sameColumn((Comparison)left, (Comparison)right)) {
                return concatInLists((Comparison) left, (Comparison) right);
            }
        } else if((isSimpleComparison(left, Operator.EQUAL) || isSimpleComparison(left, Operator.IN))
                && (right instanceof CompoundCondition) && ((CompoundCondition)right).getOperator() == LogicalOperator.Or) {
            // Reached when one side is a plain equality or IN and the other is an OR that may hold
            // a matching term at any depth.
            return tryMergeNestedOr(cc, (CompoundCondition) right, (Comparison) left);
        }

        return null;
    }

    private SearchCondition tryMergeNestedOr(CompoundCondition cc, CompoundCondition right, Comparison left) throws ServiceException {
        Comparison match = findMatchingTerm(left, right);
        if(match != null) {
            SearchCondition term = null;

            // An equality match is combined into a two-value IN; an IN match either gets the
            // equality value appended or has the outer IN list concatenated with it.
            if(match.getOperator() == Operator.EQUAL) {
                term = combineEquals(left, match);
            } else if(match.getOperator() == Operator.IN) {
                if(left.getOperator() == Operator.EQUAL) {
                    term = appendInValue(left, match);
                } else if(left.getOperator() == Operator.IN) {
                    term = concatInLists(left, match);
                }
            }

            if(term != null) {
                // We may have to eliminate a term from compound condition
                QueryResultSet leftCond = selectInValues(right, match);
                // The result is the nested OR with the matched term removed, ORed with the merged
                // term: a = 1 OR (b = 2 OR a = 3) becomes (b = 2) OR a IN (1, 3).
                return new CompoundCondition(leftCond, cc.getOperator(), term);
            }
        }

        return null;
    }

    private QueryResultSet selectInValues(CompoundCondition right, Comparison match) throws ServiceException {
        // The condition is placed in a throwaway SELECT so that ColumnReplacer can walk it through
        // apply; the rewritten WHERE clause is then read back.
        QueryObject q = SqlParser.parse("SELECT * FROM T");
        q.getStatement().setWhereClause(right);

        try {
            ColumnReplacer repl = new ColumnReplacer(match);
            repl.apply(q);
        } catch (Exception e) {
            throw ErrorFactory2.wrap((Throwable) e);
        }

        return q.getStatement().getWhereClause();
    }

    /**
     * Checks the direct left child, then the direct right child, then recurses into nested ORs on
     * the left and then the right. The first match wins, and null means no same-column term was
     * found.
     */
    private Comparison findMatchingTerm(Comparison left, CompoundCondition right) {
        if((isSimpleComparison(right.getLeft(), Operator.EQUAL) || isSimpleComparison(right.getLeft(), Operator.IN))
                && sameColumn(left, (Comparison)right.getLeft())) {
            return (Comparison)right.getLeft();
        } else if((isSimpleComparison(right.getRight(), Operator.EQUAL) || isSimpleComparison(right.getRight(), Operator.IN))
                && sameColumn(left, (Comparison)right.getRight())) {
            return (Comparison)right.getRight();
        } else {
            Comparison term = null;

            if((right.getLeft() instanceof CompoundCondition) && ((CompoundCondition)right.getLeft()).getOperator() == LogicalOperator.Or) {
                term = findMatchingTerm(left, (CompoundCondition)right.getLeft());
            }
            if(term == null) {
                if((right.getRight() instanceof CompoundCondition) && ((CompoundCondition)right.getRight()).getOperator() == LogicalOperator.Or) {
                    term = findMatchingTerm(left, (CompoundCondition)right.getRight());
                }
            }

            return term;
        }
    }

    private static boolean sameColumn(Comparison a, Comparison b) {
        // The casts to FieldRef hold because callers only pass comparisons that passed
        // isSimpleComparison; "A" and "a" count as the same column.
        return StringUtils.equalsIgnoreCase(((FieldRef)a.getLeft()).getName(), ((FieldRef)b.getLeft()).getName());
    }

    private static boolean isSimpleComparison(QueryResultSet expr, Operator type) {
        // A comparison is simple when its operator matches exactly, a column is on the left, and a
        // literal or value list is on the right.
        return expr instanceof Comparison && ((Comparison) expr).getOperator() == type
                && ((Comparison)expr).getLeft() instanceof FieldRef
                &&
                (((Comparison)expr).getRight() instanceof Literal
                || ((Comparison)expr).getRight() instanceof ValueList);
    }

    /**
     * Values keep the order of the operands: a = 1 OR a = 2 gives a IN (1, 2).
     */
    private static SearchCondition combineEquals(Comparison left, Comparison right) {
        Literal leftVal = (Literal)left.getRight();
        Literal rightVal = (Literal)right.getRight();

        QueryResultSet[] values = new QueryResultSet[2];
        values[0] = leftVal;
        values[1] = rightVal;
        return new Comparison(
                left.getLeft(), Operator.IN, new ValueList(values));
    }

    /**
     * The column comes from the IN side, and the equality value goes last: a = 5 OR a IN (1, 2)
     * gives a IN (1, 2, 5).
     */
    private static SearchCondition appendInValue(Comparison left, Comparison right) {
        QueryResultSet[] inList = ((ValueList)right.getRight()).getValues();
        QueryResultSet[] newList = new QueryResultSet[inList.length + 1];
        for(int i  = 0; i < inList.length; i++) {
            newList[i] = inList[i];
        }

        newList[newList.length - 1] = left.getRight();

        return new Comparison(
                right.getLeft(), Operator.IN, new ValueList(newList));
    }

    /**
     * Left values come first, then right values: (1, 2) and (3) give a list of length 3, and index
     * 2 is filled from rightList[2 - 2].
     */
    private static SearchCondition concatInLists(Comparison left, Comparison right) {
        QueryResultSet[] leftList = ((ValueList)left.getRight()).getValues();
        QueryResultSet[] rightList = ((ValueList)right.getRight()).getValues();

        QueryResultSet[] newList = new QueryResultSet[leftList.length + rightList.length];
        for(int i = 0; i < leftList.length + rightList.length; i++) {
            if(i < leftList.length) {
                newList[i] = leftList[i];
            } else {
                newList[i] = rightList[i - leftList.length];
            }
        }

        return new Comparison(
                left.getLeft(), Operator.IN, new ValueList(newList));
    }

    /**
     * Removes the matched term by reference identity (==), so only the exact node that
     * findMatchingTerm returned is dropped; the compound holding it is replaced by its other
     * operand.
     */
    class ColumnReplacer extends QueryTreeRewriter {

        private final Comparison column;

        public ColumnReplacer(Comparison column) {
            this.column = column;
        }

        @Override
        protected SearchCondition rewriteExpression(SearchCondition expression) throws Exception {
            if(expression instanceof CompoundCondition) {
                CompoundCondition cc = (CompoundCondition) expression;
                QueryResultSet left = cc.getLeft();
                QueryResultSet right = cc.getRight();

                // For example, (b = 2 OR a = 3) with column pointing at the a = 3 node becomes b =
                // 2; compounds without that node go to the base rewriter.
                if(left instanceof Comparison && left == column) {
                    return (SearchCondition)right;
                } else if(right instanceof Comparison && right == column) {
                    return (SearchCondition)left;
                }
            }

            return super.rewriteExpression(expression);
        }
    }
}
