package CalroVia;

/**
 * A boolean condition of a WHERE clause.
 */
public abstract class SearchCondition extends QueryResultSet
{
  /**
   * @return true if the condition is a constant TRUE
   */
  public abstract boolean isTrue();

  /**
   * @param predictPolarity the flag passed on to the constant evaluation of the operands
   * @return true if the value of the condition can be known without reading any row
   */
  public abstract boolean evaluate(boolean predictPolarity);

  /**
   * @param predictPolarity the flag passed on to the constant evaluation of the operands
   * @return the constant value of the condition, or the unknown value
   */
  public abstract ColumnType evaluateResultFor(boolean predictPolarity);

  @Override
  public ColumnType evaluateResult()
  {
    return evaluateResultFor(false);
  }

  /**
   * @return true if no row can match the condition
   */
  public boolean isAlwaysFalse()
  {
    return false;
  }

  /**
   * Binds the condition's operands to their columns.
   */
  public void bind() throws Exception
  {
  }

  public abstract void accept(ConditionVisitor visitor) throws Exception;
}
