package CalroVia;

/**
 * A JsonStreamWriter that reads arrays and nested objects by RuntimeContext.FLATTEN.
 */
public class JsonStreamFlattenWriter extends JsonStreamWriter
{
  public JsonStreamFlattenWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.FLATTEN;
  }
}
