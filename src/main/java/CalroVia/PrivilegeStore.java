package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The databases the remoting daemon serves (the data source's, INFORMATION_SCHEMA, mysql), with
 * the users allowed on each.
 */
class PrivilegeStore {
  private final List<DatabaseDescriptor> databases = new ArrayList<DatabaseDescriptor>();

  public void add(DatabaseDescriptor database) {
    databases.add(database);
  }

  public String[] getDatabaseNames() {
    String[] names = new String[databases.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = databases.get(i).getName();
    }
    return names;
  }

  /** The database of that name, in any case; null when there is none. */
  public DatabaseDescriptor getDatabase(String name) {
    for (DatabaseDescriptor database : databases) {
      if (StringUtils.equalsIgnoreCase(database.getName(), name)) {
        return database;
      }
    }
    return null;
  }
}
