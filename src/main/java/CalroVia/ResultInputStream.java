/*
 * Presents a ResultByteSource as an InputStream; single-byte and bulk reads go straight to the
 * source, and its return values become the stream's results.
 */
package CalroVia;

import java.io.IOException;
import java.io.InputStream;

class ResultInputStream extends InputStream {

   private ResultByteSource source = null;

   ResultInputStream(ResultByteSource source) {
      this.source = source;
   }

   @Override
   public int read() throws IOException {
      return source.readByte();
   }

   @Override
   public int read(byte[] b, int off, int len) {
      return source.read(b, off, len);
   }

}
