package CalroVia;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output: the bytes written, in order.
 */
public class ByteWriter extends ByteArrayOutputStream
{
}
