package CalroVia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection of the remoting daemon to a data source: the JDBC connection of a URL, opened on
 * open() and shared by the clients of its database.
 */
class DbConnection {
  private final String url;
  private final String user;
  private final String password;
  private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
  private Connection connection;

  public DbConnection(String url, String user, String password) {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public String getUrl() {
    return url;
  }

  public void addListener(ConnectionListener listener) {
    listeners.add(listener);
    if (connection != null) {
      listener.onOpen(this);
    }
  }

  public void open() throws Exception {
    connection = user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
    for (ConnectionListener listener : listeners) {
      listener.onOpen(this);
    }
  }

  public Connection getConnection() {
    return connection;
  }

  public void close() throws Exception {
    if (connection != null) {
      connection.close();
      connection = null;
      for (ConnectionListener listener : listeners) {
        listener.onClose(this);
      }
    }
  }
}
