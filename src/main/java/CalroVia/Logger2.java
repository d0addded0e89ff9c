package CalroVia;

import java.io.PrintStream;

/**
 * The connection's log: writes the messages whose level is at most the verbosity
 * (1 errors, 2 information, 3 details, ...) to a stream.
 */
public class Logger2
{
  private final int verbosity;
  private final PrintStream out;

  public Logger2(int verbosity, PrintStream out)
  {
    this.verbosity = verbosity;
    this.out = out;
  }

  public void log(int level, LogCategory category, String message)
  {
    log(level, category.name(), message);
  }

  /**
   * Logs the message made from the format ({0}, {1}, ... stand for the arguments) for a source
   * (LogCategory.forSource).
   */
  public void log(int level, String source, String format, Object... args)
  {
    if (out != null && level <= verbosity) {
      out.println("[" + source + "] " + MessageFormatter.format(format, args));
    }
  }

  public void log(int level, LogCategory category, Throwable ex)
  {
    log(level, category, StringUtils.getMessage(ex));
  }
}
