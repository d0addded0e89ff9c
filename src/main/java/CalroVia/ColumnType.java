package CalroVia;

/**
 * A SQL value: its type and the value itself (null for SQL NULL and for the unknown boolean).
 */
public class ColumnType
{
  private static final ColumnType TRUE = new ColumnType(ValueType.BOOLEAN, Boolean.TRUE);
  private static final ColumnType FALSE = new ColumnType(ValueType.BOOLEAN, Boolean.FALSE);
  private static final ColumnType UNKNOWN = new ColumnType(ValueType.BOOLEAN, null);

  private final ValueType type;
  private final Object value;

  public ColumnType(ValueType type, Object value)
  {
    this.type = type;
    this.value = value;
  }

  public static ColumnType trueValue()
  {
    return TRUE;
  }

  public static ColumnType falseValue()
  {
    return FALSE;
  }

  public static ColumnType unknownValue()
  {
    return UNKNOWN;
  }

  public ValueType getType()
  {
    return type;
  }

  public NullHandling getNullHandling()
  {
    return value == null ? NullHandling.NULL : NullHandling.VALUE;
  }

  /**
   * @return the value as a boolean, or dflt when it is null or not a boolean
   */
  public boolean getBoolean(boolean dflt)
  {
    if (value == null)
    {
      return dflt;
    }
    return StringUtils.toBoolean(value.toString(), dflt);
  }

  public boolean isTrue()
  {
    return getBoolean(false);
  }

  /**
   * @return the value itself (a String, a number, a Boolean, ...), or null
   */
  public Object getRawValue()
  {
    return value;
  }

  /**
   * @return the value as text, or dflt when it is null
   */
  public String getDefaultValue(String dflt)
  {
    return value == null ? dflt : value.toString();
  }

  @Override
  public String toString()
  {
    return getDefaultValue("NULL");
  }
}
