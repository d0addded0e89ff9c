package CalroVia;

/**
 * An XmlStreamWriter that reads arrays and nested elements by RuntimeContext.FLATTEN.
 */
public class XmlStreamFlattenWriter extends XmlStreamWriter
{
  public XmlStreamFlattenWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.FLATTEN;
  }
}
