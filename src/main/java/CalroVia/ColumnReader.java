package CalroVia;

/**
 * Reads the values of one column of a row set as the type they are asked for (DelegatingResultSet
 * keeps one a column): converter converts a value to a type, postConverter gives the text of a
 * converted value.
 */
public abstract class ColumnReader
{
  protected ColumnInfo column;
  protected ValueConverter converter;
  protected ValueConverter postConverter;
  /** Whether time values are read as the engine's own (UseRSBTime). */
  protected boolean useRsbTime;

  /** The converter of the values of a connection's columns. */
  public static ValueConverter createConverter( Connection2 connection )
  {
    return ValueConverter.DEFAULT.create();
  }

  /** The converter that gives the text of a converted value. */
  public static ValueConverter createPostConverter( Connection2 connection )
  {
    return ValueConverter.DEFAULT.create();
  }

  public void init( ColumnInfo column, ValueConverter converter, ValueConverter postConverter )
  {
    this.column = column;
    this.converter = converter;
    this.postConverter = postConverter;
  }

  public void setUseRsbTime( boolean useRsbTime )
  {
    this.useRsbTime = useRsbTime;
  }

  /**
   * @return the value as the given java.sql.Types type, with the given scale (-1: the column's)
   */
  public abstract Object convertValue( Object value, int valueType, int valueScale ) throws ServiceException;
}
