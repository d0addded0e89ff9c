package CalroVia;

import java.io.PrintStream;

/**
 * The engine's error log: writes a message and the cause to a stream.
 */
public class Logger {

   private PrintStream out;

   public Logger(PrintStream out) {
      this.out = out;
   }

   public void error(String message, Throwable cause) {
      out.println(message + (cause == null ? "" : ": " + cause));
   }
}
