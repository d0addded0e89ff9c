package CalroVia;

/**
 * An XmlStreamWriter that reads arrays and nested elements by RuntimeContext.INDEXED.
 */
public class XmlStreamIndexedWriter extends XmlStreamWriter
{
  public XmlStreamIndexedWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.INDEXED;
  }
}
