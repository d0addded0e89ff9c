package CalroVia;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A database the remoting daemon serves: its name, where its connection goes (host: a connection
 * string, with a user and password), the catalog its queries run on, and the privileges of its users.
 */
class DatabaseDescriptor {
  private final String name;
  private final String host;
  private final String user;
  private final String password;
  private final Map<String, EnumSet<Privilege>> users = new LinkedHashMap<String, EnumSet<Privilege>>();
  private Catalog catalog;
  private DbConnection connection;

  public DatabaseDescriptor(String name, String host, String user, String password) {
    this.name = name;
    this.host = host;
    this.user = user;
    this.password = password;
  }

  public String getName() {
    return name;
  }

  public String getHost() {
    return host;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }

  /** The connection the database keeps open, or null: the router opens one. */
  public DbConnection getConnection() {
    return connection;
  }

  public void setConnection(DbConnection connection) {
    this.connection = connection;
  }

  public Catalog getCatalog() {
    return catalog;
  }

  public void setCatalog(Catalog catalog) {
    this.catalog = catalog;
  }

  public void grant(String user, Privilege... privileges) {
    users.computeIfAbsent(user, u -> EnumSet.noneOf(Privilege.class)).addAll(List.of(privileges));
  }

  public String[] getUserNames() {
    return new ArrayList<String>(users.keySet()).toArray(new String[0]);
  }

  public boolean hasPrivilege(String user, Privilege privilege) {
    return users.containsKey(user) && users.get(user).contains(privilege);
  }
}
