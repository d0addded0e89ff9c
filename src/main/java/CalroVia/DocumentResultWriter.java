package CalroVia;

/**
 * A BufferedResultWriter whose text is a document (JSON, XML): at finish it parses the text
 * and pushes the rows of the document, reading its arrays and nested elements by the mode
 * (RuntimeContext.FLAT unless a subclass sets another). It loads the writer's mappings
 * from the settings.
 */
public abstract class DocumentResultWriter extends BufferedResultWriter
{
  protected int mode = RuntimeContext.FLAT;

  public DocumentResultWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
  }

  public DocumentResultWriter(DataConnection settings, boolean autoStart) throws ServiceException
  {
    super(settings, autoStart);
  }

  @Override
  public void configure(DataConnection settings) throws ServiceException
  {
    if (settings != null) {
      loadSettings(settings);
    }
  }

  @Override
  public void start() throws ServiceException
  {
    super.start();
    level = 0;
  }

  @Override
  public void finish() throws ServiceException
  {
    Object document = parse(buffer.toString());
    openContext();
    pushDocument(document);
  }

  /**
   * Parses the text written into the writer.
   */
  protected abstract Object parse(String text) throws ServiceException;

  /**
   * Pushes the rows of the parsed document (the context is open).
   */
  protected abstract void pushDocument(Object document) throws ServiceException;
}
