package CalroVia;

import java.math.BigDecimal;

/**
 * A comparison of two expressions: a = 1, a LIKE 'x%', a IN (1, 2), a IS NULL, ...
 */
public class Comparison extends SearchCondition
{
  private final QueryResultSet left;
  private final Operator operator;
  private final QueryResultSet right;
  private String words;

  public Comparison(QueryResultSet left, Operator operator, QueryResultSet right)
  {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  /**
   * A comparison with the words of its test, such as IS PREDICT TRUE (NullSafeRewriter's test of an
   * operand that is not a condition).
   */
  public Comparison(QueryResultSet left, Operator operator, String words, QueryResultSet right)
  {
    this(left, operator, right);
    this.words = words;
  }

  public QueryResultSet getLeft()
  {
    return left;
  }

  public Operator getOperator()
  {
    return operator;
  }

  public QueryResultSet getRight()
  {
    return right;
  }

  @Override
  public boolean isTrue()
  {
    return evaluate(false) && evaluateResultFor(false).isTrue();
  }

  /**
   * A comparison can be evaluated when both of its sides are literals.
   */
  @Override
  public boolean evaluate(boolean predictPolarity)
  {
    return left instanceof Literal && right instanceof Literal;
  }

  @Override
  public ColumnType evaluateResultFor(boolean predictPolarity)
  {
    if (!evaluate(predictPolarity))
    {
      return ColumnType.unknownValue();
    }
    ColumnType a = left.evaluateResult();
    ColumnType b = right.evaluateResult();
    if (operator == Operator.IS || operator == Operator.IS_NOT)
    {
      boolean same = (a.getNullHandling() == NullHandling.NULL) == (b.getNullHandling() == NullHandling.NULL);
      return (same == (operator == Operator.IS)) ? ColumnType.trueValue() : ColumnType.falseValue();
    }
    if (a.getNullHandling() == NullHandling.NULL || b.getNullHandling() == NullHandling.NULL)
    {
      return ColumnType.unknownValue();
    }
    int order = compare(a, b);
    boolean result;
    switch (operator)
    {
      case EQUAL: result = order == 0; break;
      case NOT_EQUAL: result = order != 0; break;
      case SMALLER: result = order < 0; break;
      case SMALLER_EQUAL: result = order <= 0; break;
      case BIGGER: result = order > 0; break;
      case BIGGER_EQUAL: result = order >= 0; break;
      default: return ColumnType.unknownValue();
    }
    return result ? ColumnType.trueValue() : ColumnType.falseValue();
  }

  private static int compare(ColumnType a, ColumnType b)
  {
    if (a.getType() == ValueType.NUMBER && b.getType() == ValueType.NUMBER)
    {
      return new BigDecimal(a.getDefaultValue("0")).compareTo(new BigDecimal(b.getDefaultValue("0")));
    }
    return a.getDefaultValue("").compareTo(b.getDefaultValue(""));
  }

  @Override
  public void accept(ConditionVisitor visitor) throws Exception
  {
    visitor.visit(this);
  }

  @Override
  public Object clone()
  {
    return new Comparison((QueryResultSet) left.clone(), operator, (QueryResultSet) right.clone());
  }

  @Override
  public String toString()
  {
    return words != null ? left + " " + operator + " " + words : left + " " + operator + " " + right;
  }
}
