package CalroVia;

/**
 * A constant of a SQL statement: a string, a number, a boolean or NULL.
 */
public class Literal extends QueryResultSet
{
  private static final Literal NULL_LITERAL = new Literal(new ColumnType(ValueType.NULL, null));

  private final ColumnType value;

  public Literal(ColumnType value)
  {
    this.value = value;
  }

  public Literal(ValueType type, String value)
  {
    this(new ColumnType(type, value));
  }

  /**
   * @return the one NULL literal; the parser gives every NULL of a statement this node
   */
  public static Literal nullLiteral()
  {
    return NULL_LITERAL;
  }

  /**
   * @return the value as text (a string without its quotes), or null for NULL
   */
  public String getValue()
  {
    return value.getDefaultValue(null);
  }

  @Override
  public ColumnType evaluateResult()
  {
    return value;
  }

  /**
   * A literal does not change: its clone is itself (so NULL stays the one nullLiteral()).
   */
  @Override
  public Object clone()
  {
    return this;
  }

  @Override
  public String toString()
  {
    return value.getType() == ValueType.STRING ? "'" + value.getDefaultValue("").replace("'", "''") + "'" : value.toString();
  }
}
