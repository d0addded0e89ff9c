package CalroVia;

/**
 * Unchecked exception that carries a numeric error code with its message. Causes that are not
 * CoreException map to SYSTEM_ERROR_CODE.
 */
public class CoreException extends RuntimeException {

  public final static int UNKNOWN_CODE = -1;
  public static final int NO_ERROR_CODE = 0;
  public static final int INTERNAL_ERROR_CODE = 699;
  public static final int SYSTEM_ERROR_CODE = 700;

  private int errorCode = NO_ERROR_CODE;

  public static String messageOf(Throwable t) {
    return t.getMessage();
  }

  /**
   * Strips leading and trailing spaces, tabs, CR and LF, but only when trimmed is true. A null
   * message stays null and an all-whitespace message becomes empty. For example, "  x\n" gives
   * "x".
   */
  public static String trimmedMessageOf(Throwable t, boolean trimmed) {
    String message = messageOf(t);

    if (message != null && trimmed) {
      int len = message.length();
      int counter = 0;
      int len2 = len - 1;

      for (;
           counter <= len2
           && (message.charAt(counter) == ' '
           || message.charAt(counter) == '\t'
           || message.charAt(counter) == '\r'
           || message.charAt(counter) == '\n');
           counter++) {
      }

      for (;
           counter <= len2
           && (message.charAt(len2) == ' '
           || message.charAt(len2) == '\t'
           || message.charAt(len2) == '\r'
           || message.charAt(len2) == '\n');
           len2--) {
      }

      // counter passing len2 means every character was whitespace.
      if (counter > len2) {
        message = "";
      } else {
        // len2 is an inclusive index, hence the +1.
        message = message.substring(counter, len2 + 1);
      }
    }

    return message;
  }

  public static int errorCodeOf(Throwable t) {
    return codeOf(t);
  }

  private static int codeOf(Throwable t) {
    if (t instanceof CoreException) {
      return ((CoreException) t).getErrorCode();
    } else {
      return SYSTEM_ERROR_CODE;
    }
  }

  /**
   * Other throwables get a "System error: " prefix, and a null message yields "System error:
   * null".
   */
  private static String descriptionOf(Throwable t) {
    if (t instanceof CoreException) {
      return (((CoreException) t).getMessage());
    } else {
      return "System error: " + messageOf(t);
    }
  }

  /**
     * Constructs a CoreException with the given cause, code and message.
     * @param cause the cause
     * @param code the code
     * @param msg the message
     */
  public CoreException(Throwable cause, int code, String msg) {
    super(msg, cause);
    this.errorCode = code;
  }

  /**
     * Constructs a CoreException with the given code and message.
     * @param code the code
     * @param msg the message
     */
  public CoreException(int code, String msg) {
    this(null, code, msg);
  }

  /**
     * Constructs a CoreException with a message and no error code.
     * @param message the exception's message
     */
  public CoreException(String message) {
    this(NO_ERROR_CODE, message);
  }

  /**
     * Constructs a CoreException with a given message and the cause's code.
     * @param cause the cause
     * @param message the message
     */
  public CoreException(Throwable cause, String message) {
    // Takes the cause's code: its own code if it is a CoreException, otherwise SYSTEM_ERROR_CODE
    // (700). A null cause also gives 700.
    this(cause, codeOf(cause), message);
  }

  /**
     * Constructs a CoreException with a given cause, trying to pick suitable code and message properties.
     * @param cause the cause
     */
  public CoreException(Throwable cause) {
    this(cause, descriptionOf(cause));
  }

  public int getErrorCode() {
    return errorCode;
  }

  /**
     * Returns a string representation of the error.
     */
  @Override
  public String toString() {
    // Formats as "[code] message", for example "[700] System error: timeout".
    return "[" + getErrorCode() + "] " + getMessage();
  }
}
