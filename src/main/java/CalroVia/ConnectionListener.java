package CalroVia;

/**
 * Told when a DbConnection of the remoting daemon opens.
 */
interface ConnectionListener {
  void onOpen(DbConnection connection);
}
