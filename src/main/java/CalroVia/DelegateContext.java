package CalroVia;

/**
 * Where the event listeners of the library parts hand their events on: a name (a file, a column,
 * an event), a flag, a size and two texts.
 */
public interface DelegateContext
{
  void dispatch(String name, boolean flag, long size, String text, String info);
}
