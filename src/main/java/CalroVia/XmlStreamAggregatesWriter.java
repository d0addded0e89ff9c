package CalroVia;

/**
 * An XmlStreamWriter that reads arrays and nested elements by RuntimeContext.AGGREGATES.
 */
public class XmlStreamAggregatesWriter extends XmlStreamWriter
{
  public XmlStreamAggregatesWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.AGGREGATES;
  }
}
