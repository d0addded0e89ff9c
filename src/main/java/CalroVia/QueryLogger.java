package CalroVia;

/**
 * The log of the queries the remoting daemon runs: they go to the daemon's Logger2 (set at its start).
 */
abstract class QueryLogger {
  static Logger2 daemonLog;

  /** Logs a query: its text, its parameters (or null) and its text as the log shows it (QueryFormatter). */
  public abstract void log(String text, Object[] parameters, String formattedText);
}
