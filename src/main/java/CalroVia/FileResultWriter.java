package CalroVia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Writes the text written into it to a file (appended to it, or in place of it) at finish.
 */
public class FileResultWriter extends BufferedResultWriter
{
  private final String filePath;
  private final boolean append;

  public FileResultWriter(DataConnection settings, String filePath, boolean append) throws ServiceException
  {
    super(settings);
    this.filePath = filePath;
    this.append = append;
  }

  @Override
  public void finish() throws ServiceException
  {
    if (StringUtils.isNullOrEmpty(filePath)) {
      throw new ServiceException(null, "The filepath input is required to write the result to a file.");
    }
    try
    {
      Files.writeString(Path.of(filePath), buffer.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
        StandardOpenOption.WRITE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }
    catch (IOException e)
    {
      throw new ServiceException(null, "Cannot write the file " + filePath + ": " + StringUtils.getMessage(e), e);
    }
  }
}
