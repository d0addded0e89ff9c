/*
 * Rewrites a search condition of the form CASE(...) <> literal into NOT IN AND IS NOT NULL. The
 * CASE condition must be an IN test ORed with an IS NULL test, and the CASE output literal must
 * equal the compared literal. The overridden hook passes each condition to a static recursive
 * helper. That helper rebuilds AND/OR trees and tries the pattern on each comparison it reaches.
 */
package CalroVia;

public class CaseExpressionRewriter extends QueryTreeRewriter {
  public CaseExpressionRewriter() {}
  
  @Override
  protected SearchCondition rewriteCondition(SearchCondition condition) throws Exception {
    return rewrite(condition);
  }
  
  /**
   * Compound nodes are rebuilt as new objects even when neither side changed. Children that are
   * not search conditions are carried over as they are.
   */
  private static SearchCondition rewrite(SearchCondition original) throws Exception {
    if (original instanceof CompoundCondition) {
      CompoundCondition cc = (CompoundCondition)original;
      QueryResultSet left = cc.getLeft();
      QueryResultSet right = cc.getRight();
      if (left instanceof SearchCondition) {
        left = rewrite((SearchCondition)left);
      }
      if (right instanceof SearchCondition) {
        right = rewrite((SearchCondition)right);
      }
      return new CompoundCondition(left, cc.getOperator(), right);
    }
    if (original instanceof Comparison) {
      Comparison comp = (Comparison)original;
      if ((comp.getLeft() instanceof FunctionCall) && ((comp.getRight() instanceof Literal))) {
        FunctionCall func = (FunctionCall)comp.getLeft();
        // Both literals are evaluated and compared as strings, with "" passed to getDefaultValue.
        String test = comp.getRight().evaluateResult().getDefaultValue("");
        if (func.getName().equals("CASE")) {
          ColumnList arguments = func.getArguments();
          if ((arguments.get(1) instanceof CompoundCondition) && ((arguments.get(2) instanceof Literal))) {
            CompoundCondition cc = (CompoundCondition)arguments.get(1);
            if ((cc.getLeft() instanceof Comparison) && ((cc.getRight() instanceof Comparison))) {
              Comparison cond1 = (Comparison)cc.getLeft();
              Comparison cond2 = (Comparison)cc.getRight();
              // The null check compares references, so only the shared Literal.nullLiteral()
              // instance matches.
              if ((cc.getOperator() == LogicalOperator.Or) && (cond1.getOperator() == Operator.IN) && (cond2.getOperator() == Operator.IS) && (cond2.getRight() == Literal.nullLiteral())) {
                String output = ((QueryResultSet)arguments.get(2)).evaluateResult().getDefaultValue("");
                // Example: CASE(_, x IN (1,2) OR y IS NULL, 'a') <> 'a' becomes x NOT IN (1,2) AND
                // y IS NOT NULL. This is the De Morgan negation of the OR.
                if ((comp.getOperator() == Operator.NOT_EQUAL) && (output.equals(test))) {
                  Comparison newCond1 = new Comparison(cond1.getLeft(), Operator.NOT_IN, cond1.getRight());
                  Comparison newCond2 = new Comparison(cond2.getLeft(), Operator.IS_NOT, cond2.getRight());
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
