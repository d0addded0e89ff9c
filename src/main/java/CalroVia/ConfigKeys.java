package CalroVia;

/**
 * The names of the settings and connection properties the engine reads.
 */
public class ConfigKeys
{
  public static final String UseOAuth = "UseOAuth";
  public static final String UseRSBTime = "UseRSBTime";
  public static final String PseudoColumns = "PseudoColumns";
  public static final String PseudoFunctions = "PseudoFunctions";
  public static final String PageBufferMaxPages = "PageBufferMaxPages";
  public static final String ExpandCatalogSchemas = "ExpandCatalogSchemas";
  public static final String SortTables = "SortTables";
}
