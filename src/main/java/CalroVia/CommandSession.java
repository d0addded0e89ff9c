package CalroVia;

/**
 * The session commands run in: it numbers them, and logs their progress, errors and final
 * statuses. Its commands run on this machine, as the user running the driver.
 */
class CommandSession
{
  private final Logger2 logger;
  private int lastCommandId = 0;
  private boolean connected = true;

  public CommandSession(Logger2 logger)
  {
    this.logger = logger;
  }

  public synchronized String nextCommandId()
  {
    return Integer.toString(++lastCommandId);
  }

  public void log(String message)
  {
    logger.log(3, LogCategory.DEFAULT, message);
  }

  public void reportError(String commandId, int code, String message)
  {
    logger.log(1, LogCategory.DEFAULT, "Command " + commandId + ": error " + code + ": " + message);
  }

  /** The final status of a detached command: its error (0 if none) and its process's exit status. */
  public void sendStatus(String commandId, int status, String message, int exitStatus)
  {
    logger.log(2, LogCategory.DEFAULT, "Command " + commandId + ": status " + status + " " + message + ", exit status " + exitStatus);
  }

  /** Waits a moment for the running commands to move on. */
  public void poll()
  {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      connected = false;
    }
  }

  public boolean isConnected()
  {
    return connected;
  }

  public void close()
  {
    connected = false;
  }
}
