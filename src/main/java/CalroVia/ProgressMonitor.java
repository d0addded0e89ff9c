package CalroVia;

/**
 * Tells whether the work it watches was cancelled (DelegatingCallback).
 */
public interface ProgressMonitor
{
  public boolean isCancelled();
}
