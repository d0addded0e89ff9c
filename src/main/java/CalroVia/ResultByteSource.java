package CalroVia;

import java.io.IOException;

/**
 * The bytes of a result, read by a ResultInputStream.
 */
interface ResultByteSource {
   /** The next byte (0-255), or -1 at the end. */
   int readByte() throws IOException;

   /** Reads up to len bytes; returns the count read, or -1 at the end. */
   int read(byte[] b, int off, int len);
}
