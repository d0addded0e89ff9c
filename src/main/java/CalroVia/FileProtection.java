package CalroVia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Offers services for working with protected files, as well as plain reading and writing of
 * unprotected files.
 */
public class FileProtection {

  /** Protect file level 1. */
  public static final int LEVEL_PRIMARY = 0;

  /** Protect file level 2. */
  public static final int LEVEL_SECONDARY = 1;

  /** No file protection. */
  public static final int LEVEL_NONE = 2;

  /** Header bytes that mark protected data. */
  public static final byte[] HEADER = new byte[] {0x00, 'R', 'S', 'B', 'E', 'N', 'C', 0x00};

  private static final Object LOCK_MONITOR = new Object();

  public static boolean hasProtectedHeader(String filename) throws ServiceException {
    // Read the first bytes from the file and check if they match
    // the header. If it matches, assume the file is protected.
    InputStream in = null;
    try {
      in = new FileInputStream(filename);
      byte[] temp = new byte[HEADER.length];
      for (int offset = 0; offset < HEADER.length; ) {
        int count = 0;
        try {
          // Start at the buffer index, continuing the
          // process until we've gotten all of the header
          // bytes.
          count = in.read(temp, offset, HEADER.length - offset);
        } catch (Exception e) {
          throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
        }

        if (count <= 0) {
          // We didn't get enough bytes from the file
          // that will never match the header.
          return false;
        }

        offset += count;
      }

      // Iterate the bytes to determine if they match
      // the header bytes.
      for (int i = 0; i < temp.length; i++) {
        if (HEADER[i] != temp[i]) {
          return false;
        }
      }

      // If we get to here, then the header has matched.
      return true;
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    }
  }

  private static InputStream wrapInput(
      InputStream in, ProtectionOptions options, int protectLevel) throws ServiceException {
    if (protectLevel != LEVEL_NONE) {
      try {
        // Skip past the header
        in.skip(HEADER.length);
      } catch (Exception e) {
        throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
      }
    }

    // Wrap depending on the level of protection.
    switch (protectLevel) {
      case LEVEL_PRIMARY:
        return new DecryptingInputStream(in, options.primaryKey);
      case LEVEL_SECONDARY:
        return new DecryptingInputStream(in, options.secondaryKey);
      case LEVEL_NONE:
        return new BufferedInputStream(in);
      default:
        throw ExceptionFactory2.create(ErrorCategory.RSB, "Invalid file protection level");
    }
  }

  private static OutputStream wrapOutput(
      OutputStream out, ProtectionOptions options, int protectLevel) throws ServiceException {
    if (protectLevel != LEVEL_NONE) {
      // Write the protection header
      try {
        out.write(HEADER, 0, HEADER.length);
      } catch (Exception e) {
        throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
      }
    }

    // Wrap depending on the level of protection.
    switch (protectLevel) {
      case LEVEL_PRIMARY:
        return new EncryptingOutputStream(out, options.primaryKey);
      case LEVEL_SECONDARY:
        return new EncryptingOutputStream(out, options.secondaryKey);
      case LEVEL_NONE:
        return new BufferedOutputStream(out);
      default:
        throw ExceptionFactory2.create(ErrorCategory.RSB, "Invalid file protection level");
    }
  }

  public static String readString(InputStream in, String enc) throws ServiceException {
    StringBuilder retVal = new StringBuilder();
    char[] buf = new char[8192];

    InputStreamReader reader = null;
    try {
      if (enc == null) {
        reader = new InputStreamReader(in);
      } else {
        reader = new InputStreamReader(in, enc);
      }

      int count = -1;
      while ((count = reader.read(buf, 0, buf.length)) != -1) {
        retVal.append(buf, 0, count);
      }
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    } finally {
      // Close the specific reader we've created here.
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
      }
    }

    return retVal.toString();
  }

  public static void writeBytesAndClose(OutputStream out, byte[] t, int offset, int length)
      throws ServiceException {
    try {
      out.write(t, offset, length);
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    } finally {
      try {
        // Close the stream...if not done already.
        out.close();
      } catch (Exception e) {
      }
    }
  }

  public static void writeString(OutputStream out, String o, String enc) throws ServiceException {
    OutputStreamWriter writer = null;
    try {
      if (enc == null) {
        writer = new OutputStreamWriter(out);
      } else {
        writer = new OutputStreamWriter(out, enc);
      }

      writer.write(o);
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    } finally {
      // Close the writer...if not done already.
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
      }
    }
  }

  public static byte[] unprotectBytes(ProtectionOptions options, byte[] buf, int protectLevel)
      throws ServiceException {
    if (!options.enabled) {
      protectLevel = LEVEL_NONE;
    }
    boolean match = buf.length >= HEADER.length;
    // Determine if it has a matching header.
    if (match) {
      for (int i = 0; i < HEADER.length; i++) {
        if (HEADER[i] != buf[i]) {
          match = false;
          break;
        }
      }
    }

    if (match) {
      // If the data has the protected header,
      // then some level of protection must have been
      // added. Make sure that we've specified how
      // to read these.
      if (protectLevel == LEVEL_NONE) {
        throw ExceptionFactory2.create(
            ErrorCategory.RSB, "Cannot read protected data in public mode");
      } else {
        return StringUtils.readFully(
            wrapInput(new ByteArrayInputStream(buf), options, protectLevel));
      }
    } else {
      // Not protected data
      return buf;
    }
  }

  public static byte[] protectBytes(ProtectionOptions options, byte[] buf, int protectLevel)
      throws ServiceException {
    if (!options.enabled) {
      protectLevel = LEVEL_NONE;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OutputStream wrappedOut = wrapOutput(out, options, protectLevel);
    writeBytesAndClose(wrappedOut, buf, 0, buf.length);
    return out.toByteArray();
  }

  public static InputStream openProtectedInput(
      DataConnection conn, String filename, int protectLevel) throws ServiceException {
    try {
      ProtectionOptions options = ConnectionHelper.getProtectionOptions(conn);
      if (!options.enabled) {
        protectLevel = LEVEL_NONE;
      }
      // Determine if the file is protected
      boolean protect = hasProtectedHeader(ConnectionHelper.getFileSystem(conn).resolve(filename));
      if (!protect) {
        // The file is not protected, so read it as plain data.
        protectLevel = LEVEL_NONE;
      } else if (protectLevel == LEVEL_NONE) {
        throw ExceptionFactory2.create(
            ErrorCategory.RSB, "Cannot read protected file in public mode");
      }

      // Wrap the specified input stream with the necessary layers.
      InputStream in = ConnectionHelper.getFileSystem(conn).openInput(filename, "r", false);
      return wrapInput(in, options, protectLevel);
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    }
  }

  public static InputStream openFileInput(
      ProtectionOptions options, String libFilename, int protectLevel) throws ServiceException {
    try {
      if (!options.enabled) {
        protectLevel = LEVEL_NONE;
      }
      // Determine if the file is protected
      boolean protect = hasProtectedHeader(StringUtils.resolvePath(libFilename));
      if (!protect) {
        // The file is not protected, so read it as plain data.
        protectLevel = LEVEL_NONE;
      } else if (protectLevel == LEVEL_NONE) {
        throw ExceptionFactory2.create(
            ErrorCategory.RSB, "Cannot read protected file in public mode");
      }

      // Wrap the specified input stream with the necessary layers.
      String filename = StringUtils.resolvePath(libFilename);
      InputStream in;
      try {
        in = new FileInputStream(filename);
      } catch (Exception e) {
        throw ExceptionFactory2.create(
            ErrorCategory.RSB, "Unable to open file for read: " + StringUtils.getMessage(e));
      }
      return wrapInput(in, options, protectLevel);
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    }
  }

  public static OutputStream openProtectedOutput(
      DataConnection conn, String filename, int protectLevel, boolean append)
      throws ServiceException {
    try {
      if (append && protectLevel != LEVEL_NONE) {
        // Cannot append to protected files
        throw ExceptionFactory2.create(ErrorCategory.RSB, "Cannot append to protected files");
      }
      ProtectionOptions options = ConnectionHelper.getProtectionOptions(conn);
      if (!options.enabled) {
        protectLevel = LEVEL_NONE;
      }

      // Wrap the specified output stream with the necessary layers.
      String params = "fw";
      if (append) {
        params += "+";
      }
      OutputStream out = ConnectionHelper.getFileSystem(conn).openOutput(filename, params, !append);
      return wrapOutput(out, options, protectLevel);
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    }
  }

  public static OutputStream openFileOutput(
      ProtectionOptions options, String libFilename, int protectLevel, boolean append)
      throws ServiceException {
    try {
      if (append && protectLevel != LEVEL_NONE) {
        // Cannot append to protected files
        throw ExceptionFactory2.create(ErrorCategory.RSB, "Cannot append to protected files");
      }
      if (!options.enabled) {
        protectLevel = LEVEL_NONE;
      }

      // Wrap the specified output stream with the necessary layers.
      String filename = StringUtils.resolvePath(libFilename);
      OutputStream out = new FileOutputStream(filename, append);
      return wrapOutput(out, options, protectLevel);
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    }
  }

  public static byte[] readProtectedBytes(
      DataConnection conn, String filename, int protectLevel) throws ServiceException {
    return StringUtils.readFully(openProtectedInput(conn, filename, protectLevel));
  }

  public static byte[] readFileBytes(ProtectionOptions options, String libFilename, int protectLevel)
      throws ServiceException {
    return StringUtils.readFully(openFileInput(options, libFilename, protectLevel));
  }

  public static String readProtectedText(
      DataConnection conn, String filename, int protectLevel, String enc)
      throws ServiceException {
    return readString(openProtectedInput(conn, filename, protectLevel), enc);
  }

  public static String readFileText(
      ProtectionOptions options, String libFilename, int protectLevel, String enc)
      throws ServiceException {
    return readString(openFileInput(options, libFilename, protectLevel), enc);
  }

  public static void writeProtectedBytes(
      DataConnection conn,
      byte[] t,
      String filename,
      int protectLevel,
      boolean append,
      int offset,
      int length)
      throws ServiceException {
    writeBytesAndClose(openProtectedOutput(conn, filename, protectLevel, append), t, offset, length);
  }

  public static void writeFileBytes(
      ProtectionOptions options,
      byte[] t,
      String libFilename,
      int protectLevel,
      boolean append,
      int offset,
      int length)
      throws ServiceException {
    writeBytesAndClose(openFileOutput(options, libFilename, protectLevel, append), t, offset,
        length);
  }

  public static void writeProtectedText(
      DataConnection conn,
      String s,
      String filename,
      int protectLevel,
      boolean append,
      String enc,
      boolean appendNewLine)
      throws ServiceException {
    if (appendNewLine && append) {
      s = s + StringUtils.getProperty("line.separator", "\r\n");
    }

    writeString(openProtectedOutput(conn, filename, protectLevel, append), s, enc);
  }

  public static void writeFileText(
      ProtectionOptions options,
      String s,
      String libFilename,
      int protectLevel,
      boolean append,
      String enc,
      boolean appendNewLine)
      throws ServiceException {
    if (appendNewLine && append) {
      s = s + StringUtils.getProperty("line.separator", "\r\n");
    }

    writeString(
        openFileOutput(options, libFilename, protectLevel, append), s, enc);
  }

  public static OutputStream createProtectedOutput(
      DataConnection conn, String filename, int protectLevel) throws ServiceException {
    return openProtectedOutput(conn, filename, protectLevel, false);
  }

  public static OutputStream createFileOutput(
      ProtectionOptions options, String filename, int protectLevel) throws ServiceException {
    return openFileOutput(options, filename, protectLevel, false);
  }

  public static String readProtectedRawText(
      DataConnection conn, String filename, int protectLevel) throws ServiceException {
    return readProtectedText(conn, filename, protectLevel, null);
  }

  public static String readFileRawText(ProtectionOptions options, String libFilename, int protectLevel)
      throws ServiceException {
    return readFileText(options, libFilename, protectLevel, null);
  }

  public static String readProtectedUtf8Text(
      DataConnection conn, String filename, int protectLevel) throws ServiceException {
    return readProtectedText(conn, filename, protectLevel, "utf-8");
  }

  public static String readFileUtf8Text(ProtectionOptions options, String libFilename, int protectLevel)
      throws ServiceException {
    return readFileText(options, libFilename, protectLevel, "utf-8");
  }

  public static void writeProtectedBytes(
      DataConnection conn, byte[] t, String filename, int protectLevel)
      throws ServiceException {
    writeProtectedBytes(conn, t, filename, protectLevel, false, 0, t.length);
  }

  public static void writeFileBytes(
      ProtectionOptions options, byte[] t, String filename, int protectLevel) throws ServiceException {
    writeFileBytes(options, t, filename, protectLevel, false, 0, t.length);
  }

  public static void writeProtectedBytes(
      DataConnection conn, byte[] t, String filename, int protectLevel, boolean append)
      throws ServiceException {
    writeProtectedBytes(conn, t, filename, protectLevel, append, 0, t.length);
  }

  public static void writeFileBytes(
      ProtectionOptions options, byte[] t, String filename, int protectLevel, boolean append)
      throws ServiceException {
    writeFileBytes(options, t, filename, protectLevel, append, 0, t.length);
  }

  public static void writeProtectedText(
      DataConnection conn, String s, String filename, int protectLevel)
      throws ServiceException {
    writeProtectedText(conn, s, filename, protectLevel, true, "utf-8", true);
  }

  public static void writeFileText(ProtectionOptions options, String s, String filename, int protectLevel)
      throws ServiceException {
    writeFileText(options, s, filename, protectLevel, true, "utf-8", true);
  }

  public static void appendProtectedText(
      DataConnection conn, String s, String filename, int protectLevel)
      throws ServiceException {
    writeProtectedText(conn, s, filename, protectLevel, true, "utf-8");
  }

  public static void appendFileText(ProtectionOptions options, String s, String filename, int protectLevel)
      throws ServiceException {
    writeFileText(options, s, filename, protectLevel, true, "utf-8");
  }

  public static void writeProtectedText(
      DataConnection conn,
      String s,
      String filename,
      int protectLevel,
      boolean append)
      throws ServiceException {
    writeProtectedText(conn, s, filename, protectLevel, append, "utf-8", true);
  }

  public static void writeFileText(
      ProtectionOptions options,
      String s,
      String filename,
      int protectLevel,
      boolean append)
      throws ServiceException {
    writeFileText(options, s, filename, protectLevel, append, "utf-8", true);
  }

  public static void writeProtectedText(
      DataConnection conn, String s, String filename, int protectLevel, boolean append,
      String enc)
      throws ServiceException {
    writeProtectedText(conn, s, filename, protectLevel, append, enc, true);
  }

  public static void writeFileText(
      ProtectionOptions options, String s, String filename, int protectLevel, boolean append, String enc)
      throws ServiceException {
    writeFileText(options, s, filename, protectLevel, append, enc, true);
  }

  public static void appendProtectedText(
      DataConnection conn,
      String s,
      String filename,
      int protectLevel,
      boolean append)
      throws ServiceException {
    writeProtectedText(
        conn, s, filename, protectLevel, append, "utf-8");
  }

  public static void appendFileText(
      ProtectionOptions options, String s, String filename, int protectLevel, boolean append)
      throws ServiceException {
    writeFileText(options, s, filename, protectLevel, append, "utf-8");
  }

  /**
   * Polls the lock lookup for the specified file until it returns a non-empty result or the
   * timeout elapses.
   */
  public static boolean waitForFile(String filename, long timeout) throws Exception {
    long deadline = System.currentTimeMillis() + timeout;
    do {
      synchronized (LOCK_MONITOR) {
        String existingLock = StringUtils.queryLock((String) null, filename);
        if (!existingLock.equals("")) {
          return true;
        }
      }
      StringUtils.waitOn(LOCK_MONITOR, 50, false);
    } while (System.currentTimeMillis() < deadline);

    // The timeout elapsed without a result.
    return false;
  }

  public static boolean isLocked(String filename) {
    String lockFilename = filename + ".lock";

    synchronized (LOCK_MONITOR) {
      try {
        if (StringUtils.fileExists(lockFilename)) {
          boolean retVal = StringUtils.deleteFile(lockFilename);
          StringUtils.wakeWaiters(LOCK_MONITOR);
          return retVal;
        }
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }
}
