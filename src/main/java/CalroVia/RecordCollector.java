package CalroVia;

/**
 * Takes the row an operation's context holds (ResultCollector keeps a copy of each).
 */
public interface RecordCollector
{
  public void collect( DataConnection context ) throws ServiceException;
}
