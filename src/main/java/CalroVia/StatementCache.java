package CalroVia;

import java.util.Hashtable;

/**
 * The statements a client prepared on the remoting daemon, by name.
 */
class StatementCache {
  private final Hashtable<String, ServerPreparedStatement> statements = new Hashtable<String, ServerPreparedStatement>();

  public void add(ServerPreparedStatement statement) {
    statements.put(statement.name, statement);
  }

  public ServerPreparedStatement find(String name) {
    return statements.get(name);
  }

  public void remove(String name) {
    statements.remove(name);
  }
}
