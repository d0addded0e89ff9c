package CalroVia;

import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the queries of a client connection of the remoting daemon: the parsed statement, and the
 * databases its table names name (db.table).
 */
class QueryFactory {
  private static final Pattern QUALIFIED_TABLE = Pattern.compile(
      "\\b(?:FROM|JOIN|INTO|UPDATE)\\s+[`\"\\[]?(\\w+)[`\"\\]]?\\s*\\.\\s*[`\"\\[]?\\w", Pattern.CASE_INSENSITIVE);
  private final ConnectionContext context;

  public QueryFactory(ConnectionContext context) {
    this.context = context;
  }

  public QueryObject create(String sql) throws ServiceException {
    return SqlParser.parse(sql);
  }

  /** The databases the statement names, each in the spelling of the database served under that name. */
  public String[] getDatabaseNames(String sql) {
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    Matcher m = QUALIFIED_TABLE.matcher(sql);
    while (m.find()) {
      DatabaseDescriptor database = context.getDatabases().getDatabase(m.group(1));
      names.add(database != null ? database.getName() : m.group(1));
    }
    return names.toArray(new String[0]);
  }
}
