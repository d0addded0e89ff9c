package CalroVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A client's query on the remoting daemon (COM_QUERY): it runs on the catalog that CommandBase's
 * database rules give for the databases it names, and is logged by them; CALL name(arguments) runs
 * the procedure (Catalog.call).
 */
final class DatabaseQueryCommand extends CommandBase {
  private static final Pattern CALL = Pattern.compile("^\\s*CALL\\s+(?:\\w+\\s*\\.\\s*)?(\\w+)\\s*\\((.*)\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  public DatabaseQueryCommand(ConnectionContext database, ConnectionRouter factory) {
    super(database, factory);
  }

  @Override
  public CommandResult execute(CommandRequest request) throws Exception {
    String[] databaseNames = queryFactory.getDatabaseNames(request.getText());
    Catalog catalog = getCatalog(databaseNames);
    Matcher call = CALL.matcher(request.getText());
    if (call.matches()) {
      synchronized (sharedState.lock) {
        return catalog.call(call.group(1), call.group(2));
      }
    }
    QueryObject query = queryFactory.create(request.getText());
    logQuery(query, databaseNames);
    synchronized (sharedState.lock) {
      return catalog.execute(query);
    }
  }
}
