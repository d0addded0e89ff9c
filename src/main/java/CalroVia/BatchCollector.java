package CalroVia;

import java.util.ArrayList;

/**
 * Takes the rows of a batch at once (ResultCollector).
 */
public interface BatchCollector
{
  public void collectAll( ArrayList<ChoiceRecord> records ) throws ServiceException;
}
