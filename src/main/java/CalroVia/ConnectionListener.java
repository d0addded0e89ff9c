package CalroVia;

/**
 * Told when a DbConnection of the remoting daemon opens or closes.
 */
interface ConnectionListener {
  void onOpen(DbConnection connection);

  void onClose(DbConnection connection);
}
