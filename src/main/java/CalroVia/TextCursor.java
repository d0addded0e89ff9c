/*
 * Plain mutable holder for a text span's characters, source string, bounds and length.
 */
package CalroVia;

public class TextCursor
{
  public char[] chars;
  public String text;
  public int start;
  public int end;
  public int length;  
}
