package CalroVia;

/**
 * The root of the library's value classes: each can be cloned.
 */
public class BaseValue implements Cloneable
{
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
