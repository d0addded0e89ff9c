package CalroVia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files of a connection: a relative file name is taken in the folder of the connection's
 * Location property (where its schema files are), an absolute one as it is.
 */
public class ConnectionFileSystem {

  private final String location;

  public ConnectionFileSystem(String location) {
    this.location = location;
  }

  public String resolve(String filename) {
    if (StringUtils.isNullOrEmpty(location) || new File(filename).isAbsolute()) {
      return filename;
    }
    return StringUtils.combinePath(location, filename);
  }

  /**
   * @param mode "r"
   * @param create whether a missing file is created (empty) rather than an error
   */
  public InputStream openInput(String filename, String mode, boolean create) throws IOException {
    File file = new File(resolve(filename));
    if (create && !file.exists()) {
      file.createNewFile();
    }
    return new FileInputStream(file);
  }

  /**
   * Deletes the file.
   */
  public void delete(String filename) throws IOException {
    java.nio.file.Files.delete(new File(resolve(filename)).toPath());
  }

  /**
   * @param mode "fw", or "fw+" to append
   * @param truncate whether the file starts empty
   */
  public OutputStream openOutput(String filename, String mode, boolean truncate) throws IOException {
    return new FileOutputStream(resolve(filename), !truncate && mode.endsWith("+"));
  }
}
