package CalroVia;

/**
 * A JsonStreamWriter that reads arrays and nested objects by RuntimeContext.INDEXED.
 */
public class JsonStreamIndexedWriter extends JsonStreamWriter
{
  public JsonStreamIndexedWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.INDEXED;
  }
}
