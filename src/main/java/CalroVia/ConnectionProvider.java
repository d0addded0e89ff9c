package CalroVia;

/**
 * Makes the connections of a kind of data source (ConnectionRouter): host is where it goes (the
 * driver's connection string).
 */
interface ConnectionProvider {
  DbConnection connect(String host, String user, String password, String database) throws Exception;
}
