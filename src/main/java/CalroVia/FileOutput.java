/*
 * Provides an OutputStream that writes through a RandomAccessFile, and the constructor decides
 * whether the file starts empty or is appended to. Each write, seek and length call first checks
 * that the file is still open and throws IOException once close has run.
 */
package CalroVia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class FileOutput extends OutputStream {

  private RandomAccessFile file = null;

  /**
   * A missing file is created, and an existing one is deleted and recreated unless append is true.
   * Failure to create or delete throws IOException.
   */
  public FileOutput(String filename, boolean append) throws IOException {
    File f = new File(filename);
    if(!f.exists()) {
      if(!f.createNewFile()) {
        throw new IOException("Failed to create file.");
      }
      file = new RandomAccessFile(filename, "rw");
    } else {
      if(!append) {
        if(!f.delete()) {
          throw new IOException("Failed to delete old file.");
        }
        if(!f.createNewFile()) {
          throw new IOException("Failed to create file.");
        }
        file = new RandomAccessFile(filename, "rw");
      } else {
        file = new RandomAccessFile(filename, "rw");
        // In append mode the write position moves to the current end, so new bytes follow the
        // existing content.
        seek(length());
      }
    }
  }

  public void write(int b) throws IOException {
    // Only the low 8 bits are kept, as OutputStream requires, so 0x1FF writes 0xFF.
    write(new byte[] {(byte) (b & 0xFF)}, 0, 1);
  }

  public void write(byte[] data, int offset, int length) throws IOException {
    if (file == null) {
      throw new IOException("The file is closed.");
    }
    file.write(data, offset, length);
  }

  /**
   * A second close does nothing, because the field is nulled after the first one.
   */
  public void close() throws IOException {
    if(file != null) {
      file.close();
      file = null;
    }
  }

  public void seek(long position) throws IOException {
    if (file == null) {
      throw new IOException("The file is closed.");
    }
    file.seek(position);
  }

  public long length() throws IOException {
    if (file == null) {
      throw new IOException("The file is closed.");
    }
    return file.length();
  }

}
