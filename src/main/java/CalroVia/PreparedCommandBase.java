package CalroVia;

/**
 * The base of the remoting daemon's commands on a client's prepared statements (CachedPrepareExecutor):
 * they run in the client's session and answer on its connection (transport).
 */
abstract class PreparedCommandBase {
  protected final Logger2 logger;
  protected final SessionContext session;
  protected final MySqlSession transport;

  protected PreparedCommandBase(SessionContext session, MySqlSession transport) {
    this.session = session;
    this.transport = transport;
    this.logger = transport.getLogger();
  }

  public abstract Result execute(ExecuteRequest request) throws Exception;
}
