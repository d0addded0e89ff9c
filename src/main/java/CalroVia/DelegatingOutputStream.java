/*
 * Adapts an OutputSink to OutputStream: single bytes go to writeByte and array slices go to write,
 * with no buffering in between.
 */
package CalroVia;

import java.io.IOException;
import java.io.OutputStream;

class DelegatingOutputStream extends OutputStream
{
  private OutputSink sink = null;

  DelegatingOutputStream(OutputSink sink)
  {
    this.sink = sink;
  }

  @Override
  public void write(int b) throws IOException
  {
    sink.writeByte(b);
  }

  @Override
  public void write(byte[] b, int off, int len)
  {
    sink.write(b, off, len);
  }
}
