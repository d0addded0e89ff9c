package CalroVia;

/**
 * Names under which context entries are stored. Every value is a lowercase string, and the code
 * that stores an entry and the code that reads it must use the same constant for the lookup to
 * match.
 */
public class ContextKeys {
  /**
   * Key for the query instance.
   */
  public static final String QUERY = "query";

  /**
   * Key for the query id.
   */
  public static final String QUERY_ID = "queryid";

  /**
   * Key for the connection instance.
   */
  public static final String CONNECTION = "connection";

  /**
   * Key for the current data access instance.
   */
  public static final String DATA_ACCESS = "dataaccess";

  /**
   * Key for the query statement.
   */
  public static final String STATEMENT = "statement";

  /**
   * Key for the query parameters.
   */
  public static final String PARAMETERS = "parameters";

  /**
   * Key for the behavior instance.
   */
  public static final String BEHAVIOR = "behavior";

  /**
   * Key for the state store instance of the behavior.
   */
  public static final String STATE_STORE = "statestore";

  /**
   * Key for the page provider instance of the behavior.
   */
  public static final String PAGE_PROVIDER = "pageprovider";

  /**
   * Key for the interrupt callback instance of the behavior.
   */
  public static final String INTERRUPT_CALLBACK = "interruptcallback";

  /**
   * Key for the api call limiter instance of the behavior.
   */
  public static final String API_CALL_LIMITER = "apicalllimiter";

  /**
   * Key for the logger.
   */
  public static final String LOGGER = "logger";
}
