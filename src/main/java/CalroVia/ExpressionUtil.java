package CalroVia;

/**
 * Helpers for the constant folding of conditions.
 */
public class ExpressionUtil
{
  /**
   * @return true if the value of the expression is known without reading any row:
   *         a literal, or a condition whose value can be evaluated
   */
  public static boolean isConstant(QueryResultSet expr, boolean predictPolarity)
  {
    if (expr instanceof Literal)
    {
      return true;
    }
    if (expr instanceof SearchCondition)
    {
      return ((SearchCondition) expr).evaluate(predictPolarity);
    }
    return false;
  }

  /**
   * @return the constant value of the expression, or null when it has none
   */
  public static ColumnType constantValue(QueryResultSet expr, boolean predictPolarity)
  {
    if (expr instanceof Literal)
    {
      return expr.evaluateResult();
    }
    if (expr instanceof SearchCondition && ((SearchCondition) expr).evaluate(predictPolarity))
    {
      return ((SearchCondition) expr).evaluateResultFor(predictPolarity);
    }
    return null;
  }
}
