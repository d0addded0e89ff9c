package CalroVia;

import java.util.ArrayList;

/**
 * A node of the SQL expression tree: a column, a literal, a function call, a condition,
 * or the row limit of a SELECT.
 */
public abstract class QueryResultSet implements Cloneable
{
  /**
   * @return the constant value of this expression, or the unknown value when it has none
   */
  public ColumnType evaluateResult()
  {
    return ColumnType.unknownValue();
  }

  /**
   * @return the row counts this node carries (the LIMIT of a SELECT); none for other nodes
   */
  public ArrayList<Integer> getCounts()
  {
    return new ArrayList<Integer>();
  }

  /**
   * @return true if the value of this expression is known without reading any row
   */
  public boolean isConstant()
  {
    return ExpressionUtil.isConstant(this, false);
  }

  /**
   * @return the constant value of this expression, or null when it has none
   */
  public ColumnType getConstant()
  {
    return ExpressionUtil.constantValue(this, false);
  }

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
