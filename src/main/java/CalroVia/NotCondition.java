package CalroVia;

/**
 * NOT condition.
 */
public class NotCondition extends SearchCondition
{
  private final QueryResultSet operand;

  public NotCondition(QueryResultSet operand)
  {
    this.operand = operand;
  }

  public QueryResultSet getOperand()
  {
    return operand;
  }

  @Override
  public boolean isTrue()
  {
    return evaluate(false) && evaluateResultFor(false).isTrue();
  }

  @Override
  public boolean evaluate(boolean predictPolarity)
  {
    return ExpressionUtil.isConstant(operand, predictPolarity);
  }

  @Override
  public ColumnType evaluateResultFor(boolean predictPolarity)
  {
    ColumnType value = ExpressionUtil.constantValue(operand, predictPolarity);
    if (value == null || value.getType() != ValueType.BOOLEAN || value.getNullHandling() == NullHandling.NULL)
    {
      return ColumnType.unknownValue();
    }
    return value.isTrue() ? ColumnType.falseValue() : ColumnType.trueValue();
  }

  @Override
  public void bind() throws Exception
  {
    if (operand instanceof SearchCondition)
    {
      ((SearchCondition) operand).bind();
    }
  }

  @Override
  public void accept(ConditionVisitor visitor) throws Exception
  {
    if (operand instanceof SearchCondition)
    {
      ((SearchCondition) operand).accept(visitor);
    }
  }

  @Override
  public Object clone()
  {
    return new NotCondition((QueryResultSet) operand.clone());
  }

  @Override
  public String toString()
  {
    return "NOT (" + operand + ")";
  }
}
