package CalroVia;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pooled HTTP connections not in use, each closed once it has been idle longer than its
 * timeout; the IdleTimer runs the check.
 */
class IdleConnectionManager
{
  private static final IdleConnectionManager INSTANCE = new IdleConnectionManager();

  // connection -> the time (ms) after which it is closed
  private final Map<AutoCloseable, Long> closeAt = new ConcurrentHashMap<>();

  public static IdleConnectionManager getInstance()
  {
    return INSTANCE;
  }

  /** A connection back in the pool, idle from now. */
  public void add(AutoCloseable connection, long idleTimeoutMillis)
  {
    closeAt.put(connection, System.currentTimeMillis() + idleTimeoutMillis);
  }

  /** Closes and drops the connections idle too long. */
  public void checkIdle()
  {
    long now = System.currentTimeMillis();
    for (Iterator<Map.Entry<AutoCloseable, Long>> it = closeAt.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<AutoCloseable, Long> entry = it.next();
      if (entry.getValue() <= now) {
        it.remove();
        try {
          entry.getKey().close();
        } catch (Exception ignored) {
        }
      }
    }
  }
}
