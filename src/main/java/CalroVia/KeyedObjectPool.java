package CalroVia;

/**
 * A pool of a connection, signed in as a user.
 */
class KeyedObjectPool extends ObjectPool
{
  final ConnectionHandle connection;
  final String user;
  final String password;

  KeyedObjectPool(ConnectionHandle connection, String user, String password)
  {
    this.connection = connection;
    this.user = user;
    this.password = password;
  }
}
