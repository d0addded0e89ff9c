package CalroVia;

/**
 * A client's request to the remoting daemon: the text of its statement.
 */
class CommandRequest {
  private final String text;

  public CommandRequest(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
