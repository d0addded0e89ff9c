package CalroVia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Helpers of the library parts over files and the objects they hand on.
 */
public class MapUtil
{
  /** Copies a file over another. */
  public static void copyFile(File source, File target)
  {
    try {
      Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new CodecException(e);
    }
  }

  /** Releases an object handed on with a call: closes it when it can be closed. */
  public static void release(Object value)
  {
    if (value instanceof AutoCloseable) {
      try {
        ((AutoCloseable) value).close();
      } catch (Exception e) {
        // released all the same
      }
    }
  }
}
