package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The connection providers of the databases the remoting daemon passes on, by dialect (MySQL,
 * PgSQL, TDS), and the connections they opened.
 */
class ProviderRegistry {
  private final Hashtable<String, ConnectionProvider> providers = new Hashtable<String, ConnectionProvider>();
  private final List<DbConnection> opened = new ArrayList<DbConnection>();

  public void register(String name, ConnectionProvider provider) {
    providers.put(name.toLowerCase(), provider);
  }

  public synchronized DbConnection connect(String host, String user, String password, String dialect, List<ConnectionListener> listeners) throws Exception {
    ConnectionProvider provider = providers.get(dialect.toLowerCase());
    if (provider == null) {
      throw ErrorFactory2.create(new ErrorInfo(MessageFormatter.format(Messages.PROTOCOL_UNSUPPORTED, dialect, "the remoting daemon")));
    }
    DbConnection connection = provider.connect(host, user, password, "");
    if (listeners != null) {
      for (ConnectionListener listener : listeners) {
        connection.addListener(listener);
      }
    }
    connection.open();
    opened.add(connection);
    return connection;
  }

  public synchronized void shutdown() throws Exception {
    for (DbConnection connection : opened) {
      connection.close();
    }
    opened.clear();
  }
}
