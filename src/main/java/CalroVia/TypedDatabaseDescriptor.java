package CalroVia;

/**
 * A database the remoting daemon passes on to another server, which speaks the given protocol.
 */
class TypedDatabaseDescriptor extends DatabaseDescriptor {
  private final Protocol protocol;

  public TypedDatabaseDescriptor(String name, String host, String user, String password, Protocol protocol) {
    super(name, host, user, password);
    this.protocol = protocol;
  }

  public Protocol getProtocol() {
    return protocol;
  }
}
