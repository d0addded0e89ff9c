package CalroVia;

/**
 * Optimizes the conditions to replace ORs on EQUALS and INs with single IN expression
 */
public class OrExpressionOptimizer extends ExpressionRewriter {

    @Override
    protected Condition rewriteExpression(Condition expression) throws Exception {
        Condition cmp = super.rewriteExpression(expression);
        if(cmp instanceof CompoundCondition) {
            CompoundCondition cc = (CompoundCondition)cmp;
            QueryResultSet left = cc.getLeft();
            QueryResultSet right = cc.getRight();
            if(cc.getOperator() == LogicalOperator.Or) {
                Condition leftCmp = tryMergeOr(cc, left, right);
                if(leftCmp != null) {
                    return leftCmp;
                }

                Condition rightCmp = tryMergeOr(cc, right, left);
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
    private Condition tryMergeOr(CompoundCondition cc, QueryResultSet left, QueryResultSet right) throws ServiceException {
        if(isSimpleComparison(left, ComparisonType.EQUAL) && isSimpleComparison(right, ComparisonType.EQUAL)) {
            if(sameColumn((Comparison)left, (Comparison)right)) {
                return combineEquals((Comparison) left, (Comparison) right);
            }
        } else if(isSimpleComparison(left, ComparisonType.EQUAL) && isSimpleComparison(right, ComparisonType.IN)) {
            if(sameColumn((Comparison)left, (Comparison)right)) {
                return appendInValue((Comparison) left, (Comparison) right);
            }
        } else if(isSimpleComparison(left, ComparisonType.IN) && isSimpleComparison(right, ComparisonType.IN)) {
            if(sameColumn((Comparison)left, (Comparison)right)) {
                return concatInLists((Comparison) left, (Comparison) right);
            }
        } else if((isSimpleComparison(left, ComparisonType.EQUAL) || isSimpleComparison(left, ComparisonType.IN))
                && (right instanceof CompoundCondition) && ((CompoundCondition)right).getOperator() == LogicalOperator.Or) {
            return tryMergeNestedOr(cc, (CompoundCondition) right, (Comparison) left);
        }

        return null;
    }

    private Condition tryMergeNestedOr(CompoundCondition cc, CompoundCondition right, Comparison left) throws ServiceException {
        Comparison match = findMatchingTerm(left, right);
        if(match != null) {
            Condition term = null;

            if(match.getComparisonOperator() == ComparisonType.EQUAL) {
                term = combineEquals(left, match);
            } else if(match.getComparisonOperator() == ComparisonType.IN) {
                if(left.getComparisonOperator() == ComparisonType.EQUAL) {
                    term = appendInValue(left, match);
                } else if(left.getComparisonOperator() == ComparisonType.IN) {
                    term = concatInLists(left, match);
                }
            }

            if(term != null) {
                // We may have to eliminate a term from compound condition
                QueryResultSet leftCond = selectInValues(right, match);
                return new CompoundCondition(leftCond, cc.getOperator(), term);
            }
        }

        return null;
    }

    private QueryResultSet selectInValues(CompoundCondition right, Comparison match) throws ServiceException {
        QueryObject q = QueryObject.parse("SELECT * FROM T");
        q.getWhere().setCondition(right);

        try {
            ColumnReplacer repl = new ColumnReplacer(match);
            repl.apply(q);
        } catch (Exception e) {
            throw ErrorFactory2.wrap((Throwable) e);
        }

        return q.getWhere().getCondition();
    }

    private Comparison findMatchingTerm(Comparison left, CompoundCondition right) {
        if((isSimpleComparison(right.getLeft(), ComparisonType.EQUAL) || isSimpleComparison(right.getLeft(), ComparisonType.IN))
                && sameColumn(left, (Comparison)right.getLeft())) {
            return (Comparison)right.getLeft();
        } else if((isSimpleComparison(right.getRight(), ComparisonType.EQUAL) || isSimpleComparison(right.getRight(), ComparisonType.IN))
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
        return StringUtils.equalsIgnoreCase(((FieldRef)a.getColumn()).getName(), ((FieldRef)b.getColumn()).getName());
    }

    private static boolean isSimpleComparison(QueryResultSet expr, ComparisonType type) {
        return expr instanceof Comparison && ((Comparison) expr).getComparisonOperator() == type
                && ((Comparison)expr).getColumn() instanceof FieldRef
                &&
                (((Comparison)expr).getValue() instanceof Literal
                || ((Comparison)expr).getValue() instanceof ValueList);
    }

    private static Condition combineEquals(Comparison left, Comparison right) {
        Literal leftVal = (Literal)left.getValue();
        Literal rightVal = (Literal)right.getValue();

        QueryResultSet[] values = new QueryResultSet[2];
        values[0] = leftVal;
        values[1] = rightVal;
        return new Comparison(
                left.getColumn(), ComparisonType.IN, new ValueList(values));
    }

    private static Condition appendInValue(Comparison left, Comparison right) {
        QueryResultSet[] inList = ((ValueList)right.getValue()).getValues();
        QueryResultSet[] newList = new QueryResultSet[inList.length + 1];
        for(int i  = 0; i < inList.length; i++) {
            newList[i] = inList[i];
        }

        newList[newList.length - 1] = left.getValue();

        return new Comparison(
                right.getColumn(), ComparisonType.IN, new ValueList(newList));
    }

    private static Condition concatInLists(Comparison left, Comparison right) {
        QueryResultSet[] leftList = ((ValueList)left.getValue()).getValues();
        QueryResultSet[] rightList = ((ValueList)right.getValue()).getValues();

        QueryResultSet[] newList = new QueryResultSet[leftList.length + rightList.length];
        for(int i = 0; i < leftList.length + rightList.length; i++) {
            if(i < leftList.length) {
                newList[i] = leftList[i];
            } else {
                newList[i] = rightList[i - leftList.length];
            }
        }

        return new Comparison(
                left.getColumn(), ComparisonType.IN, new ValueList(newList));
    }

    class ColumnReplacer extends ExpressionRewriter {

        private final Comparison column;

        public ColumnReplacer(Comparison column) {
            this.column = column;
        }

        @Override
        protected Condition rewriteExpression(Condition expression) throws Exception {
            if(expression instanceof CompoundCondition) {
                CompoundCondition cc = (CompoundCondition) expression;
                QueryResultSet left = cc.getLeft();
                QueryResultSet right = cc.getRight();

                if(left instanceof Comparison && left == column) {
                    return (Condition)right;
                } else if(right instanceof Comparison && right == column) {
                    return (Condition)left;
                }
            }

            return super.rewriteExpression(expression);
        }
    }
}
