package CalroVia;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A PageBuffer that holds at most a given number of pages (PageBufferMaxPages): adding one more
 * waits until a page was taken.
 */
public class BoundedPageBuffer implements PageBuffer
{
  private final LinkedBlockingQueue<Page> pages;

  /**
   * @param connection the connection the pages are read on
   */
  public BoundedPageBuffer( int maxPages, Connection2 connection )
  {
    this.pages = new LinkedBlockingQueue<Page>( maxPages );
  }

  public void add( Page page ) throws InterruptedException
  {
    pages.put( page );
  }

  @Override
  public boolean hasPages()
  {
    return !pages.isEmpty();
  }

  @Override
  public Page poll( int timeoutMs ) throws InterruptedException
  {
    return timeoutMs < 0 ? pages.take() : pages.poll( timeoutMs, TimeUnit.MILLISECONDS );
  }

  @Override
  public void clear()
  {
    pages.clear();
  }
}
