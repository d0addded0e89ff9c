package CalroVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class that transforms the input stream so that all newlines are normalized as
 * CarriageReturn + LineFeed.
 *
 */
class NewlineNormalizingInputStream extends InputStream {
  private InputStream source = null;
  private int pendingChar = -1;
  private boolean lastWasCr = false;
  
  NewlineNormalizingInputStream(InputStream in) throws IOException {
    this.source = in;
  }
  
  @Override
  public int read() throws IOException {
    // The second half of an expanded break is always LF. A CR sets lastWasCr so a directly
    // following LF is dropped: CR LF in gives CR LF out, and a lone LF gives CR LF.
    if (pendingChar != -1) {
      // we've expanded one char to two chars, return the 2nd
      if (pendingChar == 13) lastWasCr = true; 
      pendingChar = -1;
      return 10;
    }

    int c = source.read();
    
    // If the last line break came from a CarriageReturn, and we are seeing a 
    // LineFeed, we skip it. (CR + LF is already returned as CR + LF)
    if (lastWasCr) {
      lastWasCr = false;
      if (c == 10) { 
        // Reads the next byte in place of the swallowed LF. At end of stream this returns -1.
        return read();
      }
    }
    
    // if we see a CarriageReturn or linefeed, we remember it and return CarriageReturn + LineFeed,
    // so that any line break (CR, LF or CR + LF) is normalized to CR + LF
    if (c == 13 || c == 10) {
      pendingChar = c;
      return 13;
    }
    
    return c;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int i = off, count = 0;
    // Stops at len or at the end of the array, whichever comes first. Returns the count, or -1
    // only when nothing was read.
    while (count < len && i < b.length) {
      int singleByte = read();
      if (singleByte == -1) {
        // end of stream before anything was read
        if (count == 0) return -1;
        break;
      }
      
      b[i++] = (byte)singleByte;
      count++;
    }
    
    return i - off;
  }
    
}
