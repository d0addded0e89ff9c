package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the typed lists: the items, which the subclasses read as their type.
 */
class ObjectList
{
  protected final List<Object> items = new ArrayList<Object>();

  public int size()
  {
    return items.size();
  }
}
