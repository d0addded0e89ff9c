package CalroVia;

import java.util.ArrayList;

/**
 * The LIMIT of a SELECT: the rows the source must give (LIMIT, plus OFFSET when it is given,
 * since the rows before the offset are skipped after they are read), then the offset.
 */
public class RowLimit extends QueryResultSet
{
  private final ArrayList<Integer> counts = new ArrayList<Integer>();

  public RowLimit(int limit, Integer offset)
  {
    counts.add(offset == null ? limit : limit + offset);
    if (offset != null)
    {
      counts.add(offset);
    }
  }

  @Override
  public ArrayList<Integer> getCounts()
  {
    return new ArrayList<Integer>(counts);
  }
}
