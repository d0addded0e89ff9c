package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The mappings an operation hands its ResultWriter through the "OpSettings" property
 * (ResultWriter.loadSettings): repeat element paths and the path -> name maps.
 */
public class OperationSettings
{
  private final Hashtable aggregateNames = new Hashtable();
  private final Hashtable elementNames = new Hashtable();
  private final Hashtable delimitedNames = new Hashtable();
  private final ArrayList<String> repeatElementPaths = new ArrayList<String>();
  private final ArrayList<String> subRepeatElements = new ArrayList<String>();

  public void addRepeatElementXpath(String xpath)
  {
    repeatElementPaths.add(xpath);
  }

  /**
   * The value at the path goes out under the name.
   */
  public void addElementMapping(String name, String path)
  {
    elementNames.put(path, name);
  }

  public Hashtable getAggregateNames()
  {
    return aggregateNames;
  }

  public Hashtable getElementNames()
  {
    return elementNames;
  }

  public Hashtable getDelimitedNames()
  {
    return delimitedNames;
  }

  public ArrayList<String> getRepeatElementPaths()
  {
    return repeatElementPaths;
  }

  public ArrayList<String> getSubRepeatElements()
  {
    return subRepeatElements;
  }
}
