package CalroVia;

import java.util.LinkedHashMap;

/**
 * Pushes the text written into it, as it is, as the one field "data" of one row at finish.
 */
public class RawWriter extends ResultWriter
{
  private StringBuilder buffer = new StringBuilder();

  public RawWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
  }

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

  @Override
  public void finish() throws ServiceException
  {
    if (context == null) {
      createContext();
    }
    LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
    row.put("data", buffer.toString());
    context.push(row);
  }
}
