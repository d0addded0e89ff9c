package CalroVia;

/**
 * Runs an Executable on a connection and tries it again while the RetryableException it
 * fails with allows: as many more times as the error's retry limit, or once more when the
 * error asks for the connection to be set up again first.
 */
public class Executor
{
  private final Connection2 connection;
  private final Executable executable;

  public Executor(Connection2 connection, Executable executable)
  {
    this.connection = connection;
    this.executable = executable;
  }

  /**
   * Runs the work until it succeeds or fails for good.
   * @param retry whether a failed attempt that may be tried again is tried again.
   */
  public void run(boolean retry) throws ServiceException
  {
    int retries = 0;
    boolean reconnected = false;
    while (true)
    {
      try
      {
        executable.attempt();
        return;
      }
      catch (RetryableException e)
      {
        if (!retry) {
          throw e;
        }
        if (ErrorFactory2.isRetryable(e) && retries < e.getRetryLimit())
        {
          retries++;
        }
        else if (ErrorFactory2.requiresReconnect(e) && !reconnected)
        {
          reconnected = true;
        }
        else
        {
          throw e;
        }
      }
    }
  }
}
