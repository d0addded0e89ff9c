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
    if (out != null && level <= verbosity) {
      out.println("[" + category + "] " + message);
    }
  }

  public void log(int level, LogCategory category, Throwable ex)
  {
    log(level, category, StringUtils.getMessage(ex));
  }
}
