package CalroVia;

/**
 * A text value of a row set's column (SimpleRowSet's name column), read through toString().
 */
public class StringValue
{
  private final String value;

  /**
   * @param sqlType the value's java.sql.Types type
   * @param isNull whether it stands for NULL
   */
  public StringValue( String value, int sqlType, boolean isNull )
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return value;
  }
}
