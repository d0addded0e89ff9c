package CalroVia;

/**
 * Hands out the connection of each database the remoting daemon serves, from the providers
 * registered by name.
 */
abstract class ConnectionRouter {
  public abstract void addListener(ConnectionListener listener);

  public abstract DbConnection getConnection(DatabaseDescriptor descriptor) throws Exception;

  public abstract void registerProvider(String name, ConnectionProvider provider);

  public abstract void shutdown() throws Exception;
}
