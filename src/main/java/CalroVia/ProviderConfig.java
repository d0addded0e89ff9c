package CalroVia;

/**
 * What a data-access provider lets the engine do with its database: the flags a provider sets
 * in its getProviderConfig (BaseDataAccess) over the base's defaults.
 */
public class ProviderConfig
{
  /** The statement keywords that write to the database. */
  public String[] writeKeywords = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE" };
  /** The connection-string options the provider's driver takes. */
  public String[] connectionKeys = new String[0];
  /** Whether the database limits the rows of a query (the row limit is sent with the statement). */
  public boolean hasRowLimit;
  /** Whether the JDBC driver is an outside one, loaded by its class name. */
  public boolean externalDriver;
  /** Whether the outside driver is one of the maker's own (cdata.jdbc.*). */
  public boolean cdataDriver;
  /** Whether the provider runs the statements of a provider of its own kind. */
  public boolean customProvider;
  public boolean allowTempTables;
  /** Whether statements may be sent to the database as they are (NATIVEEXECUTE). */
  public boolean allowNativeExecute;
  /** Whether rows carry the name of their table in a column of their own. */
  public boolean useTableNameColumn;
  /** Whether the connection is opened at its first use rather than at initialize. */
  public boolean lazyLoad;
}
