package CalroVia;

/**
 * Represents a Boolean combination of two conditions using either the AND or
 * OR operator.
 * 
 * @see SearchCondition#evaluate
 */
public final class CompoundCondition extends SearchCondition {

    private final LogicalOperator operator;
    private final QueryResultSet left;
    private final QueryResultSet right;

    /**
     * Creates a new CompoundCondition whose parts are the given left condition,
     * the given logical operator, and the given right condition.
     *
     * @param left the left part of the Boolean expression
     * @param operator the logical operator
     * @param right the right part of the Boolean expression
     */
    public CompoundCondition(QueryResultSet left, LogicalOperator operator, QueryResultSet right) {
        super();
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    /**
     * Evaluates this compound condition with the flag set to false.
     * @see SearchCondition#evaluate
     */
    @Override
    public boolean isTrue() {
        return evaluate(false);
    }

    /**
     * Returns true only when the constant operands alone decide the result; a null operand always
     * gives false.
     */
    @Override
    public boolean evaluate(boolean predictPolarity) {
        if (left == null || right == null) {
            return false;
        }

        // 1. both of the operands are constant, then the result is true
        if (ExpressionUtil.isConstant(right, predictPolarity) &&
                ExpressionUtil.isConstant(left, predictPolarity)) {
            return true;
        }

        QueryResultSet operand = null;
        // 2. determine the evaluation of expression by checking each operand
        // separatedly
        // 2.1 check the right operand
        if (ExpressionUtil.isConstant(right, predictPolarity)) {
            // The right operand is tested first, so when both are constant the earlier check has
            // already returned.
            operand = right;

            // when the right operand is constant, then ...
            if (LogicalOperator.And == getOperator()) {
                // Under AND a constant operand decides the result only when it is FALSE; a
                // constant TRUE gives false here.
                return isFalseOperand(operand, predictPolarity);
            } else if (LogicalOperator.Or == getOperator()) {
                // Under OR a constant operand decides the result only when it is TRUE.
                return isTrueOperand(operand, predictPolarity);
            }
        } else if (ExpressionUtil.isConstant(left, predictPolarity)) {
            // 2.2 check the left operand
            operand = left;

            // when the left operand is constant, then ...
            if (LogicalOperator.And == getOperator()) {
                return isFalseOperand(operand, predictPolarity);
            } else if (LogicalOperator.Or == getOperator()) {
                return isTrueOperand(operand, predictPolarity);
            }
        }

        // Reached when neither operand is constant, or when the operator is neither And nor Or.
        return false;
    }

    /**
     * Evaluates the result of this compound condition with the flag set to false.
     */
    @Override
    public ColumnType evaluateResult() {
        return evaluateResultFor(false);
    }

    /**
     * Evaluates the result of this compound condition by evaluating both the left and the right
     * parts.
     *
     * @param  predictPolarity the flag passed on to the evaluation of the operands
     */
    @Override
    public ColumnType evaluateResultFor(boolean predictPolarity) {
        // A value is computed only when evaluate says the constants decide it; every other case is
        // unknown.
        if (evaluate(predictPolarity)) {

            // the result depends on the logical operator ...
            if (operator == LogicalOperator.And) {
                // 1. when one of the operands is a constant false, then the result is false
                if ((ExpressionUtil.isConstant(left, predictPolarity) && isFalseOperand(left, predictPolarity)) ||
                        (ExpressionUtil.isConstant(right, predictPolarity) && isFalseOperand(right, predictPolarity))) {
                    return ColumnType.falseValue();
                }

                // 2. one of the constant operands has a true result, then the result is unknown
                if ((ExpressionUtil.isConstant(left, predictPolarity) && hasResult(left) && !isTrueOperand(left, predictPolarity)) ||
                        (ExpressionUtil.isConstant(right, predictPolarity) && hasResult(right) && !isTrueOperand(right, predictPolarity)) ) {
                    return ColumnType.unknownValue();
                }

                // Reached, for example, when both operands are the constant TRUE.
                return ColumnType.trueValue();
            } else if (operator == LogicalOperator.Or) {
                // 1. when one of the operands is a constant true, then the result is true
                if ((ExpressionUtil.isConstant(left, predictPolarity) && isTrueOperand(left, predictPolarity)) ||
                        (ExpressionUtil.isConstant(right, predictPolarity) && isTrueOperand(right, predictPolarity))) {
                    return ColumnType.trueValue();
                }

                // 2. one of the constant operands has a true result, then the result is unknown
                if ((ExpressionUtil.isConstant(left, predictPolarity) && hasResult(left)) ||
                        (ExpressionUtil.isConstant(right, predictPolarity) && hasResult(right)) ) {
                    return ColumnType.unknownValue();
                }

                // 3. otherwise the result is false
                return ColumnType.falseValue();
            }
            // Any operator other than And or Or yields false.
            return ColumnType.falseValue();
        } else {
            return ColumnType.unknownValue();
        }
    }

    @Override
    public boolean isAlwaysFalse() {
        // Always false, whatever the operands hold.
        return false;
    }

    /**
     * Binds this compound condition. This method binds both the left and the right
     * parts.
     *
     * @throws Exception if the binding process fails
     */
    @Override
    public void bind() throws Exception {
        // Only operands that are SearchConditions are bound, left before right; other operands are
        // left as they are.
        if (left instanceof SearchCondition){
            ((SearchCondition)left).bind();
        }
        if (right instanceof SearchCondition){
            ((SearchCondition)right).bind();
        }
    }

    /**
     * Returns the left operand of the Boolean expression represented by this
     * CompoundCondition.
     *
     * @return the left operand of the Boolean expression represented by this
     * CompoundCondition.
     */
    public QueryResultSet getLeft() {
        return left;
    }

    /**
     * Returns the right operand of the Boolean expression represented by this
     * CompoundCondition.
     *
     * @return the right operand of the Boolean expression represented by this
     * CompoundCondition.
     */
    public QueryResultSet getRight() {
        return right;
    }

    /**
     * Returns the logical operator of the Boolean expression represented by this
     * CompoundCondition.
     *
     * @return the logical operator of the Boolean expression represented by this
     * CompoundCondition.
     */
    public LogicalOperator getOperator() {
        return operator;
    }

    /**
     * Accepts the visitor on both operands of this condition.
     *
     * @param visitor the visitor instance
     * @throws Exception if visiting an operand fails
     */
    @Override
    public void accept(ConditionVisitor visitor) throws Exception {
        // The visitor is never applied to this node itself, only handed to SearchCondition
        // operands, left first.
        QueryResultSet leftOperand = this.getLeft();
        QueryResultSet rightOperand = this.getRight();

        if (leftOperand instanceof SearchCondition) {
            ((SearchCondition) leftOperand).accept(visitor);
        }
        if (rightOperand instanceof SearchCondition) {
            ((SearchCondition) rightOperand).accept(visitor);
        }
    }

    /**
     * Clones the CompoundCondition.
     *
     * @return the clone of this CompoundCondition
     */
    @Override
    public Object clone() {
        // Each operand is cloned on its own and null operands stay null; the operator is shared
        // with the copy.
        final QueryResultSet newLeft = left != null ? (QueryResultSet) left.clone() : null;
        final QueryResultSet newRight = right != null ? (QueryResultSet) right.clone() : null;
        final CompoundCondition newClause = new CompoundCondition(newLeft, getOperator(), newRight);
        return newClause;
    }

    /**
     * Checks whether the operand is a constant boolean FALSE.
     *
     * @param operand the operand to be checked
     * @param predictPolarity the flag passed on to the constant evaluation
     * @return true if the operand is false, false otherwise
     */
    private static boolean isFalseOperand(QueryResultSet operand, boolean predictPolarity) {
        boolean result = false;

        // A constant that is not BOOLEAN, a null value or any exception all count as not FALSE.
        try {
            // 1. if the operand is a concrete value
            ColumnType value = ExpressionUtil.constantValue(operand, predictPolarity);
            if (null != value && ValueType.BOOLEAN == value.getType()) {
                // 1.1 check if the value if false
                result = false == value.getBoolean(true);
            }
        } catch (Exception e) {
            // 2. when exception is caught then it is not a boolean value
            result = false;
        }

        return result;
    }

    /**
     * Checks whether the operand is a constant boolean TRUE.
     *
     * @param operand the operand to be checked
     * @param predictPolarity the flag passed on to the constant evaluation
     * @return true if the operand is true, false otherwise
     */
    private static boolean isTrueOperand(QueryResultSet operand, boolean predictPolarity) {
        boolean result = false;

        // A constant that is not BOOLEAN, a null value or any exception all count as not TRUE.
        try{
            // 1. if the operand is a concrete value
            ColumnType value = ExpressionUtil.constantValue(operand, predictPolarity);
            if (null != value && ValueType.BOOLEAN ==  value.getType()) {
                // 1.1 check if the value if true
                result = true == value.getBoolean(false);
            }
        } catch (Exception e) {
            // 2. when exception is caught then it is not a boolean value
            result = false;
        }

        return result;
    }

    /**
     * Checks whether the operand has a result that is true.
     *
     * @param operand the operand to be checked
     * @return true if it has such a result, false otherwise
     */
    private static boolean hasResult(QueryResultSet operand) {
        // A null result, a result that is not true, or an exception from evaluateResult all give
        // false.
        try {
            final ColumnType value = operand.evaluateResult();
            if (null == value || false == value.isTrue()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
