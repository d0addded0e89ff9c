package CalroVia;

/**
 * The byte sequences of the HTTP message layout.
 */
public class HttpConstants
{
  /** The end of a header line. */
  public static final byte[] LINE_BREAK = {'\r', '\n'};
  /** The end of the last header line and of the header block. */
  public static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};
}
