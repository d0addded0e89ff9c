package CalroVia;

/**
 * Where a stream's events go, as long as it is open.
 */
interface StreamTarget
{
  boolean isClosed();
}
