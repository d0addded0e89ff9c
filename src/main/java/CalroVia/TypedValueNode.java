package CalroVia;

/**
 * A value of a known JDBC type (null for a typed NULL) in the expression tree.
 */
class TypedValueNode extends QueryResultSet
{
  private final Object value;
  private final int dataType;
  private final boolean constant;

  TypedValueNode(Object value, int dataType, boolean constant)
  {
    this.value = value;
    this.dataType = dataType;
    this.constant = constant;
  }

  public Object getValue()
  {
    return value;
  }

  public int getDataType()
  {
    return dataType;
  }
}
