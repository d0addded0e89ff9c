package CalroVia;

/**
 * The label of a column (element) as sys_documentation gives it.
 */
public class LabelEntry
{
  public final String element;
  public final String label;

  public LabelEntry(String element, String label)
  {
    this.element = element;
    this.label = label;
  }
}
