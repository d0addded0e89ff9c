package CalroVia;

/**
 * A value kept in a session that lets go of what it holds when the session is cleared.
 */
public interface Clearable
{
  public void clear() throws Exception;
}
