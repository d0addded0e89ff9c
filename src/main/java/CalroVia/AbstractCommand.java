package CalroVia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A command run in a CommandSession: what it runs (command line, credentials, environment,
 * working directory, the file or stream its input comes from), the process running it, and the
 * state of its run.
 */
abstract class AbstractCommand
{
  protected String name;
  protected String commandLine = "";
  protected String user = "";
  protected String password = "";
  protected String domain = "";
  /** "NAME=value" lines. */
  protected String environment = "";
  protected String workingDirectory = "";
  protected boolean detached = false;
  protected boolean interactive = false;
  protected int exitStatus = 0;
  protected Process process = null;

  protected CommandSession session = null;
  protected int state = 0;
  protected boolean async = false;
  protected CodecException error = null;
  protected String commandId = "";
  protected InputStream stdinStream = null;
  /** The file sent to the process's input after the stream. */
  protected String stdinFileName = "";
  protected long bytesSent = 0;
  protected Hashtable resources = new Hashtable();

  public AbstractCommand(String name)
  {
    this.name = name;
  }

  /** Forgets the last run. */
  public void clear()
  {
    state = 0;
    error = null;
    commandId = "";
    bytesSent = 0;
    exitStatus = 0;
    process = null;
  }

  /** Takes the session the command is written for; the subclass writes the command. */
  public void encode(EncodeContext context)
  {
    session = context.getSession();
  }

  /** Takes the session the command came in. */
  public void decode(DecodeContext context)
  {
    session = context.getSession();
  }

  public abstract void detachOperation();

  public abstract void detachAll();

  public void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
  }

  public void setDetached(boolean detached)
  {
    this.detached = detached;
  }

  public boolean hasCredentials()
  {
    return !ByteArrays.isNullOrEmpty(user);
  }

  public String getUser()
  {
    return user;
  }

  public String getPassword()
  {
    return password;
  }

  public String getDomain()
  {
    return domain;
  }

  public String getWorkingDirectory()
  {
    return workingDirectory;
  }

  public String getEnvironment()
  {
    return environment;
  }

  public String getCommandLine()
  {
    return commandLine;
  }

  public String getStdinFile()
  {
    return stdinFileName;
  }

  public Process getProcess()
  {
    return process;
  }

  public int getExitStatus()
  {
    return exitStatus;
  }

  protected void writeInput(byte[] data, int offset, int length) throws IOException
  {
    process.getOutputStream().write(data, offset, length);
    process.getOutputStream().flush();
  }

  protected void closeStdin()
  {
    try {
      process.getOutputStream().close();
    } catch (IOException e) {
      throw new CodecException(305, "Could not close the command's input: " + CodecException.describe(e));
    }
  }

  public boolean hasExited()
  {
    return !process.isAlive();
  }

  /** Takes the exit status of the process; a status other than 0 is thrown as the error code. */
  protected void checkExitValue()
  {
    exitStatus = process.exitValue();
    if (exitStatus != 0) {
      throw new CodecException(exitStatus, "The command exited with status " + exitStatus + ".");
    }
  }

  /** Closes the input stream of the command. */
  protected void cleanup()
  {
    try {
      if (stdinStream != null) {
        stdinStream.close();
      }
    } catch (IOException ignored) {
    }
    stdinStream = null;
  }
}
