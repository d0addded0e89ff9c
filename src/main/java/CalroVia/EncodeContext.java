package CalroVia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What a command is written to for its session to run it: the credentials give the process its
 * working directory and environment ("NAME=value" lines), and the command line is started as a
 * shell runs it. (The user, password and domain are for a session that logs in elsewhere; this
 * session runs its processes as its own user.)
 */
class EncodeContext
{
  private final CommandSession session;
  private final ProcessBuilder builder = new ProcessBuilder();

  public EncodeContext(CommandSession session)
  {
    this.session = session;
  }

  public CommandSession getSession()
  {
    return session;
  }

  public void writeCredentials(AbstractCommand command, String user, String password, String domain, String workingDirectory, byte[] environment)
  {
    if (!ByteArrays.isNullOrEmpty(workingDirectory)) {
      builder.directory(new File(workingDirectory));
    }
    for (String line : new String(environment, StandardCharsets.ISO_8859_1).split("\n")) {
      int eq = line.indexOf('=');
      if (eq > 0) {
        builder.environment().put(line.substring(0, eq), line.substring(eq + 1));
      }
    }
  }

  /** Starts the command line (verb "exec") and gives the command its process. */
  public void writeCommand(AbstractCommand command, String verb, String commandLine)
  {
    boolean windows = System.getProperty("os.name").startsWith("Windows");
    builder.command(windows ? new String[] { "cmd", "/c", commandLine } : new String[] { "/bin/sh", "-c", commandLine });
    try {
      command.process = builder.start();
    } catch (IOException e) {
      throw new CodecException(305, "Could not " + verb + " \"" + commandLine + "\": " + CodecException.describe(e));
    }
  }
}
