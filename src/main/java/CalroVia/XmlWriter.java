package CalroVia;

/**
 * The reader of a whole XML document: an XmlStreamWriter that reads a repeated element
 * element by element, with "_1", "_2", ... after its name (RuntimeContext.INDEXED).
 */
public class XmlWriter extends XmlStreamWriter
{
  public XmlWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.INDEXED;
  }
}
