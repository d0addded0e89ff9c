package CalroVia;

/**
 * Makes the records (items) that operations and tables fill with a row's values.
 */
public class RowFactory
{
  public static ChoiceRecord create()
  {
    return new MapRecord();
  }
}
