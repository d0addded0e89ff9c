/*
 * Groups a header Vector, a status code starting at 0, and separate request and response byte
 * buffers.
 */
package CalroVia;

import java.util.Vector;

/**
 * Holds state specific to one Exchange.
 */
class ExchangeState extends BaseValue
{
  public Vector headers = new Vector();
  public int status;
  public ByteBuffer2 request = new ByteBuffer2();
  public ByteBuffer2 response = new ByteBuffer2();

  public ExchangeState()
  {
    status = 0;
  }

}
