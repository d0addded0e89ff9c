package CalroVia;

/**
 * A client's command on a prepared statement: the command (COM_STMT_EXECUTE, COM_STMT_RESET, ...)
 * and the statement's name (its id).
 */
class ExecuteRequest {
  public static final int COM_STMT_PREPARE = 0x16;
  public static final int COM_STMT_EXECUTE = 0x17;
  public static final int COM_STMT_CLOSE = 0x19;
  public static final int COM_STMT_RESET = 0x1a;

  private final int command;
  private final String statementName;

  public ExecuteRequest(int command, String statementName) {
    this.command = command;
    this.statementName = statementName;
  }

  public int getCommand() {
    return command;
  }

  public String getStatementName() {
    return statementName;
  }

  /** The command's name in MySQL's protocol. */
  public static String commandName(int command) {
    switch (command) {
      case COM_STMT_PREPARE: return "COM_STMT_PREPARE";
      case COM_STMT_EXECUTE: return "COM_STMT_EXECUTE";
      case COM_STMT_CLOSE: return "COM_STMT_CLOSE";
      case COM_STMT_RESET: return "COM_STMT_RESET";
      default: return "COM_" + Integer.toHexString(command);
    }
  }
}
