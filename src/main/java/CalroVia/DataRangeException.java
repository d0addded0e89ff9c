package CalroVia;

import java.sql.SQLDataException;

/**
 * A value the database can't store (out of the range of its type): SQLState 22008.
 */
public class DataRangeException extends SQLDataException
{
  public DataRangeException(String message)
  {
    super(message, "22008");
  }
}
