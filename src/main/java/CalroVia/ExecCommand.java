/*
 * Runs an exec command through a session as a state machine driven by runStateMachine. encode
 * writes optional credentials and the command line, then resets state to 0. State 0 clears the
 * error and, in async mode, takes a command id. State 1 forwards stdinStream data and then opens
 * the stdin file. State 2 sends that file in 16384-byte chunks. State 3 closes stdin, waits for
 * the process and returns to 0. In async mode each call advances one step; otherwise the loop runs
 * to the end and rethrows any stored error.
 */
package CalroVia;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Represents ExecCommand instance.
 * 
 */
class ExecCommand extends AbstractCommand
{
  // ////////////////////////////////////////////////////////////////////////
  //
  // Member Variables
  //
  // ////////////////////////////////////////////////////////////////////////

  /** stdInFile */
  private FileInputStream stdinFile = null;

  // ////////////////////////////////////////////////////////////////////////
  //
  // Constructor
  //
  // ////////////////////////////////////////////////////////////////////////

  /** Constructor */
  public ExecCommand( String name )
  {
    // Commands start non-interactive; clear restores this too.
    super( name );
    setInteractive( false );
  }

  // ////////////////////////////////////////////////////////////////////////
  //
  // Public Methods implementes AbstractCommand abstract method.
  //
  // ////////////////////////////////////////////////////////////////////////

  /** Clears member variables. */
  @Override
  public void clear()
  {
    // Resets the flag before the base clear runs.
    setInteractive( false );
    super.clear();
  }

  /**
   * Encodes binary representation of this object.
   */
  @Override
  public void encode( EncodeContext context )
  {
    super.encode( context );
    // Credentials are written ahead of the command, and only when hasCredentials reports them.
    if ( hasCredentials() ) {
      context.writeCredentials( this,
                 getUser(),
                 getPassword(),
                 getDomain(),
                 getWorkingDirectory(),
                 ByteArrays.toBytes( getEnvironment() )
                 );
    }

    // After the command is written the object is attached and state 0 makes the next
    // runStateMachine start from the beginning.
    context.writeCommand( this, "exec", getCommandLine() );
    setDetached( false );
    state = 0;
  }

  /**
   * Decodes this object from binary representation.
   */
  @Override
  public void decode( DecodeContext context )
  {
    super.decode( context );
  }

  /** Detaches operation data. */
  @Override
  public void detachOperation()
  {
    // Advances one async step only while a run is in progress; state 0 means nothing is pending.
    if ( async && state != 0 ) {
      runStateMachine();
    }
  }

  /** This method provides state machine for executing the command. */
  public String runStateMachine()
  {
    // Each pass runs one labelled step; "break step" ends that step early and goes on to the state
    // 3 check, and the loop repeats only when not async.
    do {
      step: {
        try {
          // An error stored by an earlier step is rethrown into the catch below, which reports it
          // and moves to state 3.
          if ( state != 0 && error != null ) {
            throw ( error );
          }
          switch ( state ) {
            case 0:
              error = null;
              if ( async ) {
                // Synchronous runs keep the command id they already have.
                commandId = session.nextCommandId();
              }
              state = 1;
              break step;
            case 1:
              // One chunk is read per pass; a positive read sends it and ends the step, so state
              // stays 1 until the stream reads 0 or -1.
              if (stdinStream != null) {
                try {
                  byte _r[] = new byte[ 16384 ];
                  int iB = 0;
                  if ((iB = stdinStream.read(_r, 0, _r.length)) > 0) {
                    writeInput( _r, 0, iB );
                    // more data may follow on the next step
                    break step;
                  }
                } catch(IOException eE) {
                  throw new CodecException(305,
                                           "Could not send std in to executing command: " +
                                           CodecException.describe(eE));
                }
              }

              // The file is opened only when its name bytes are non-empty; bytesSent restarts for
              // the progress log.
              if (!ByteArrays.isNullOrEmpty(getStdinFile())) {
                try {
                  stdinFile = new FileInputStream(getStdinFile());
                  session.log("[StdInFile] Start sending \"" + stdinFileName + "\".");
                  bytesSent = 0;
                } catch (Exception eE) {
                  throw new CodecException(305,
                                           "An I/O exception has occurred: " +
                                           CodecException.describe(eE));
                }
              }
              // Falls through into case 2 so file sending starts in the same pass; higher states
              // hit default and end the step.
              state = 2;
              // INTENTIONALLY NO break;

            case 2:
              break;

            default:
              break step;
          }

          // Each pass sends one chunk; a read of 0 or -1 ends sending, and close failures are
          // ignored.
          if (stdinFile != null) {
            try {
              byte _r[] = new byte[ 16384 ];
              int iB = 0;

              if ((iB = stdinFile.read(_r, 0, _r.length)) > 0) {
                writeInput(_r, 0, iB);

                bytesSent += iB;
                session.log("[StdInFile] " + bytesSent + " bytes sent for \"" + stdinFileName + "\".");
                break step;
              }
              session.log("[StdInFile] Finish sending \"" + stdinFileName + "\".");
            } catch (IOException eE) {
              throw new CodecException(305,
                                       "An I/O exception has occurred: " +
                                       CodecException.describe(eE));
            }

            try {
              stdinFile.close();
            } catch (Exception eE) {}

            stdinFile = null;
          }
          // Reached once stdin has no file or the file is fully sent.
          stdinFileName = "";
          state = 3;
        } catch ( Exception eE ) {
          // Close is tried even when no file is open; any exception from it is ignored.
          try {
            stdinFile.close();
          }
          catch ( Exception _ex ) {}

          stdinFile = null;
          // Non-codec exceptions are wrapped so the stored error always carries a code for
          // reportError.
          if (eE instanceof CodecException) {
            error = (CodecException) eE;
          } else {
            error = new CodecException(eE);
          }
          session.reportError(commandId, error.getCode(), error.getMessage());
          state = 3;
        }
      }

      // Waits only when a process with a positive pid exists, then resets to 0 and leaves the
      // loop.
      if (state == 3) {
        closeStdin();
        if (getProcess() != null && getProcess().pid() > 0) {
          waitForExit();
        }
        state = 0;
        break;
      }
    } while (!async);

    // Synchronous callers receive the stored error as an exception; async callers get it through
    // detachAll's status.
    if ( !async && error != null ) throw ( error );

    return commandId;
  }

  /**
   * Wait until this process exits.
   */
  public void waitForExit()
  {
    // hasExited is checked before and after each poll; a disconnected session throws error 1001
    // instead of spinning forever.
    for ( ;; ) {
      // Just wait until this process exits.
      if ( hasExited() )
        break;

      session.poll();

      // If process exited while we were sleeping, then break out of sleep
      // loop.
      if ( hasExited() )
        break;

      // Need to avoid busy loop in case that session was closed by terminated
      // connection.
      if ( !session.isConnected() ) {
        throw new CodecException( 1001,
                                  "Command execution failed: server disconnected before the process exited."
                                  );
      }
    }

    // Check the exit value of this process.
    try {
      // A failed exit value check is reported to the session, not thrown.
      checkExitValue();
    } catch ( CodecException qra1 ) {
      // Log the exit status.
      session.reportError(commandId, qra1.getCode(), qra1.getMessage());
    }

    return;
  }

  /** Detaches all command data. */
  @Override
  public void detachAll()
  {
    // Async commands send a final status: error code and message when an error is stored,
    // otherwise 0 and empty, plus the exit status.
    setDetached( true );
    if ( async ) {
      int status = 0;
      String message = "";
      if ( error != null ) {
        status = error.getCode();
        message = error.getMessage();
      }
      session.sendStatus(commandId, status, message, getExitStatus());
    }

    resources.clear();
    cleanup();
  }


}
