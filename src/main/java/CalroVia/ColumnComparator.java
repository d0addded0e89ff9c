package CalroVia;

import java.util.Comparator;

/**
 * Orders the columns of a table by their internal (ServiceNow) name, or by their name, without
 * regard to case.
 */
public class ColumnComparator implements Comparator<SchemaColumn>
{
  private final boolean byName;

  public ColumnComparator()
  {
    this(false);
  }

  /**
   * @param byName whether to order by the column name rather than the internal name
   */
  public ColumnComparator(boolean byName)
  {
    this.byName = byName;
  }

  @Override
  public int compare(SchemaColumn a, SchemaColumn b)
  {
    String x = StringUtils.valueOrDefault(byName ? a.name : a.internalName, "");
    String y = StringUtils.valueOrDefault(byName ? b.name : b.internalName, "");
    return x.compareToIgnoreCase(y);
  }
}
