package CalroVia;

/**
 * The base of the listeners that hand events on to a DelegateContext.
 */
abstract class EventStreamBase
{
  protected DelegateContext delegate;

  protected EventStreamBase(DelegateContext delegate)
  {
    this.delegate = delegate;
  }

  /** Whether events may be handed on. */
  protected abstract boolean hasListener();
}
