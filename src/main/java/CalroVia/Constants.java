package CalroVia;

/**
 * Constants the library parts share.
 */
public class Constants
{
  public static final byte[] EMPTY_BYTES = new byte[0];
}
