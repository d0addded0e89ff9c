package CalroVia;

/**
 * A client connection of the remoting daemon: the databases it may use, its session, and the
 * database it has selected (the one of its handshake, or of COM_INIT_DB).
 */
class ConnectionContext {
  private final PrivilegeStore databases;
  private final SessionContext session;
  private String defaultDatabase;

  public ConnectionContext(PrivilegeStore databases, SessionContext session) {
    this.databases = databases;
    this.session = session;
  }

  public PrivilegeStore getDatabases() {
    return databases;
  }

  public SessionContext getSession() {
    return session;
  }

  public boolean hasDefaultDatabase() {
    return !StringUtils.isNullOrEmpty(defaultDatabase);
  }

  public String getDefaultDatabase() {
    return defaultDatabase;
  }

  public void setDefaultDatabase(String name) {
    this.defaultDatabase = name;
  }
}
