/*
 * Base for commands that run against one connection context: it keeps the context, the router and
 * a QueryFactory built from that context. It gives subclasses catalog lookup and query logging,
 * and both helpers resolve database names the same way. An empty name list means the default
 * database, or INFORMATION_SCHEMA when no default is set. Catalog lookup rejects a list of several
 * names unless the session has a default catalog, and logging skips such a list. Subclasses supply
 * execute.
 */
package CalroVia;

abstract class CommandBase implements Command {
  protected final ConnectionRouter factory;
  protected ConnectionContext database;
  protected final QueryFactory queryFactory;

  protected CommandBase(ConnectionContext database, ConnectionRouter factory) {
    this.database = database;
    this.factory = factory;

    // The factory is built after the context field is set and keeps the context passed here, so
    // later reassigning database does not reach it.
    this.queryFactory = new QueryFactory(this.database);
  }

  protected Catalog getCatalog(String name) throws Exception {
    DatabaseDescriptor entry = database.getDatabases().getDatabase(name);
    if (entry != null) {
      return entry.getCatalog();
    } else {
      throw ErrorFactory2.create(new ErrorInfo(MessageFormatter.format("Unknown database '{0}'.", new Object[]{name})));
    }
  }

  protected Catalog getCatalog(String[] databaseNames) throws Exception {
    // Several names can only be served by the session's default catalog; without one the query is
    // rejected.
    if (databaseNames.length > 1) {
      if (database.getSession().defaultCatalog == null) {
        throw new java.sql.SQLFeatureNotSupportedException(Messages.format("The Query on multiple databases is not supported."));
      }
      return database.getSession().defaultCatalog;
    } else {
      if (databaseNames.length == 0) {
        if (database.hasDefaultDatabase()) {
          databaseNames = new String[]{database.getDefaultDatabase()};
        } else {
          databaseNames = new String[]{"INFORMATION_SCHEMA"};
        }
      }

      String name = databaseNames[0];
      // The name is checked even when the session default catalog will be returned, so an unknown
      // name always fails. For example, {"sales"} with a default catalog set returns that catalog
      // only if "sales" exists.
      DatabaseDescriptor db = database.getDatabases().getDatabase(name);
      if (db == null) {
        throw ErrorFactory2.create(new ErrorInfo(MessageFormatter.format("Unknown database '{0}'.", new Object[]{name})));
      }

      // These system databases always answer from their own catalog and ignore the session
      // default.
      if (StringUtils.equals("INFORMATION_SCHEMA", name) || StringUtils.equals("mysql", name) || StringUtils.equals("CData", name)) {
        return db.getCatalog();
      }

      if (database.getSession().defaultCatalog != null) {
        return database.getSession().defaultCatalog;
      }

      return db.getCatalog();
    }
  }

  protected void logQuery(QueryObject query, String[] databaseNames) {
    if ((databaseNames.length > 1) || (query.getText() == null)) {
      return;
    }

    if (databaseNames.length == 0) {
      if (database.hasDefaultDatabase()) {
        databaseNames = new String[]{database.getDefaultDatabase()};
      } else {
        databaseNames = new String[]{"INFORMATION_SCHEMA"};
      }
    }

    if (StringUtils.equals("INFORMATION_SCHEMA", databaseNames[0]) || StringUtils.equals("mysql", databaseNames[0])) {
      return;
    }

    QueryLogger logger = null;
    // The log entry kind is 1 without a session default catalog and 3 with one, and only the
    // latter records the database name.
    if (database.getSession().defaultCatalog == null) {
      logger = new QueryLogEntry(null, 1);
    } else {
      logger = new QueryLogEntry(null, 3);
      ((QueryLogEntry) logger).setDatabase(databaseNames[0]);
    }

    String formattedQuery = QueryFormatter.format(query.getText());
    logger.log(query.getText(), null, formattedQuery);
  }

  /**
   * One instance is shared by all commands of every subclass, since the field is static.
   */
  protected static final SharedState sharedState = new SharedState();

  @Override
  public abstract CommandResult execute(CommandRequest request) throws Exception;
}
