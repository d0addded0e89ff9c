package CalroVia;

/**
 * The base of the delegates of a file provider (folder, file and item types as the provider's):
 * the context they hand their events to.
 */
class BaseDelegate<Fo, Fi, I>
{
  protected final DelegateContext context;

  BaseDelegate(DelegateContext context)
  {
    this.context = context;
  }
}
