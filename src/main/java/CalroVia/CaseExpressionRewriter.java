package CalroVia;

public class CaseExpressionRewriter extends ConditionRewriter {
  public CaseExpressionRewriter() {}
  
  @Override
  protected Condition rewriteCondition(Condition condition) throws Exception {
    return rewrite(condition);
  }
  
  private static Condition rewrite(Condition original) throws Exception {
    if (original instanceof CompoundCondition) {
      CompoundCondition cc = (CompoundCondition)original;
      Expression left = cc.getLeft();
      Expression right = cc.getRight();
      if (left instanceof Condition) {
        left = rewrite((Condition)left);
      }
      if (right instanceof Condition) {
        right = rewrite((Condition)right);
      }
      return new CompoundCondition(left, cc.getOperator(), right);
    }
    if (original instanceof Comparison) {
      Comparison comp = (Comparison)original;
      if ((comp.getLeft() instanceof FunctionCall) && ((comp.getRight() instanceof Literal))) {
        FunctionCall func = (FunctionCall)comp.getLeft();
        String test = comp.getRight().getValue().asString("");
        if (func.getName().equals("CASE")) {
          ColumnList arguments = func.getArguments();
          if ((arguments.get(1) instanceof CompoundCondition) && ((arguments.get(2) instanceof Literal))) {
            CompoundCondition cc = (CompoundCondition)arguments.get(1);
            if ((cc.getLeft() instanceof Comparison) && ((cc.getRight() instanceof Comparison))) {
              Comparison cond1 = (Comparison)cc.getLeft();
              Comparison cond2 = (Comparison)cc.getRight();
              if ((cc.getOperator() == LogicalOperator.Or) && (cond1.getOperator() == ComparisonOperator.IN) && (cond2.getOperator() == ComparisonOperator.IS) && (cond2.getRight().getValue().isNull())) {
                String output = ((Expression)arguments.get(2)).getValue().asString("");
                if ((comp.getOperator() == ComparisonOperator.NOT_EQUAL) && (output.equals(test))) {
                  Comparison newCond1 = new Comparison(cond1.getLeft(), ComparisonOperator.NOT_IN, cond1.getRight());
                  Comparison newCond2 = new Comparison(cond2.getLeft(), ComparisonOperator.IS_NOT, cond2.getRight());
                  return new CompoundCondition(newCond1, LogicalOperator.And, newCond2);
                }
              }
            }
          }
        }
      }
    }
    return original;
  }
}
