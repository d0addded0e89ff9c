package CalroVia;

/**
 * The Result of a prepared-statement command: an OK packet on the client's connection, unless its
 * rows were sent already.
 */
class ExecutionResult implements Result {
  private final SessionContext session;
  private final MySqlSession transport;
  private final boolean rowsSent;

  public ExecutionResult(SessionContext session, MySqlSession transport, boolean rowsSent) {
    this.session = session;
    this.transport = transport;
    this.rowsSent = rowsSent;
  }

  @Override
  public void send() throws Exception {
    if (!rowsSent) {
      transport.ok(0);
    }
  }
}
