package CalroVia;

import java.util.LinkedHashMap;

/**
 * Pushes the text written into it, as it is, as the one field "data" of one row at finish.
 */
public class RawWriter extends BufferedResultWriter
{
  public RawWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
  }

  @Override
  public void finish() throws ServiceException
  {
    openContext();
    LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
    row.put("data", buffer.toString());
    context.push(row);
  }
}
