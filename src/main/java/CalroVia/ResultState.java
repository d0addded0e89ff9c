package CalroVia;

/**
 * How much of a statement a result covers (ResultContext.getPrimary): all of it, a part (the
 * rest is left to the engine), or none.
 */
public enum ResultState
{
  Complete,
  Partial,
  None
}
