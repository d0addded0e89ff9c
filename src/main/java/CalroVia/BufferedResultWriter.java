package CalroVia;

/**
 * A ResultWriter that keeps the text written into it (from start on) and reads it at finish.
 */
public abstract class BufferedResultWriter extends ResultWriter
{
  protected StringBuilder buffer = new StringBuilder();

  public BufferedResultWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
  }

  public BufferedResultWriter(DataConnection settings, boolean autoStart) throws ServiceException
  {
    super(settings, autoStart);
  }

  /**
   * No local settings by default.
   */
  @Override
  public void configure(DataConnection settings) throws ServiceException
  {
  }

  @Override
  public void start() throws ServiceException
  {
    buffer = new StringBuilder();
  }

  @Override
  public void writeText(String szText)
  {
    buffer.append(szText);
  }

  @Override
  public void writeValue(Object value)
  {
    buffer.append(value);
  }

  @Override
  public void writeChars(char[] bytes, int offset, int length) throws Exception
  {
    buffer.append(bytes, offset, length);
  }
}
