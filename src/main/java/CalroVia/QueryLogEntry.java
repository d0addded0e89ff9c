package CalroVia;

/**
 * A query's line in the query log, at the given level (1 the query, 3 the query with its database),
 * to the logger, or the daemon's log when it is null.
 */
class QueryLogEntry extends QueryLogger {
  private final Logger2 logger;
  private final int level;
  private String database;

  public QueryLogEntry(Logger2 logger, int level) {
    this.logger = logger;
    this.level = level;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  @Override
  public void log(String text, Object[] parameters, String formattedText) {
    Logger2 out = logger != null ? logger : daemonLog;
    if (out == null) {
      return;
    }
    String line = level >= 3 && database != null ? "[" + database + "] " + formattedText : formattedText;
    out.log(2, "Query", "{0}{1}", line, parameters == null || parameters.length == 0 ? "" : " " + java.util.Arrays.toString(parameters));
  }
}
