package CalroVia;

/**
 * The pages of a query read ahead of their reader (QueryPageBuffer).
 */
public interface PageBuffer
{
  public boolean hasPages();

  /**
   * Takes the first page, waiting for one at most the given milliseconds (-1: as long as it takes).
   *
   * @return the page, or null when none came in time
   */
  public Page poll( int timeoutMs ) throws InterruptedException;

  public void clear();
}
