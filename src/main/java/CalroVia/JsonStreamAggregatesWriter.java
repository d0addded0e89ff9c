package CalroVia;

/**
 * A JsonStreamWriter that reads arrays and nested objects by RuntimeContext.AGGREGATES.
 */
public class JsonStreamAggregatesWriter extends JsonStreamWriter
{
  public JsonStreamAggregatesWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.AGGREGATES;
  }
}
