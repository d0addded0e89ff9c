/*
 * Holds a mutable int; parseInt delegates to Integer.parseInt, which throws NumberFormatException
 * on malformed text.
 */
package CalroVia;

public class IntHolder
{
  int value;

  public IntHolder(int init)
  {
    value = init;
  }

  public int getValue()
  {
    return value;
  }

  public static int parseInt(String value) throws NumberFormatException
  {
    return Integer.parseInt(value);
  }
}
