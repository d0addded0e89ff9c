package CalroVia;

/**
 * A client's query on the remoting daemon (COM_QUERY): it runs on the catalog that CommandBase's
 * database rules give for the databases it names, and is logged by them.
 */
final class DatabaseQueryCommand extends CommandBase {
  public DatabaseQueryCommand(ConnectionContext database, ConnectionRouter factory) {
    super(database, factory);
  }

  @Override
  public CommandResult execute(CommandRequest request) throws Exception {
    String[] databaseNames = queryFactory.getDatabaseNames(request.getText());
    Catalog catalog = getCatalog(databaseNames);
    QueryObject query = queryFactory.create(request.getText());
    logQuery(query, databaseNames);
    synchronized (sharedState.lock) {
      return catalog.execute(query);
    }
  }
}
