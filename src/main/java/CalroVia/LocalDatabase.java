package CalroVia;

/**
 * A database the remoting daemon serves from its own data source: the driver's connection, which
 * the router opens once from the provider registered as "ProviderBase" and shares.
 */
class LocalDatabase extends DatabaseDescriptor {
  public LocalDatabase(String name, String connectionString, String user, String password) {
    super(name, connectionString, user, password);
  }
}
