package CalroVia;

/**
 * A statement a client prepared on the remoting daemon (COM_STMT_PREPARE): its text, its parameter
 * markers (?), their types as the client last bound them, and their values for the next execution.
 */
class ServerPreparedStatement {
  public final String name;
  public final String text;
  /** The offsets of the ? markers in the text (those outside quotes). */
  public final int[] parameters;
  /** The MySQL types of the parameters, as last bound. */
  public int[] types;
  public Object[] parameterValues;

  public ServerPreparedStatement(String name, String text) {
    this.name = name;
    this.text = text;
    int count = 0;
    int[] found = new int[text.length()];
    char quote = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      } else if (c == '\'' || c == '"' || c == '`') {
        quote = c;
      } else if (c == '?') {
        found[count++] = i;
      }
    }
    this.parameters = java.util.Arrays.copyOf(found, count);
    this.types = new int[count];
    this.parameterValues = new Object[count];
  }

  /** The text with each ? replaced by its value as a SQL literal. */
  public String bind() {
    StringBuilder sql = new StringBuilder();
    int last = 0;
    for (int i = 0; i < parameters.length; i++) {
      Object value = parameterValues[i];
      sql.append(text, last, parameters[i]).append(value == null ? "NULL"
          : value instanceof Number ? value.toString() : "'" + value.toString().replace("'", "''") + "'");
      last = parameters[i] + 1;
    }
    return sql.append(text.substring(last)).toString();
  }
}
