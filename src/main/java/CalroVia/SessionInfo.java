package CalroVia;

/**
 * The schema the statements of the current thread's session read a column without a table
 * against.
 */
public class SessionInfo
{
  private static final ThreadLocal<String> CURRENT_SCHEMA = new ThreadLocal<String>();

  public static String getCurrentSchema()
  {
    return CURRENT_SCHEMA.get();
  }

  public static void setCurrentSchema(String schema)
  {
    CURRENT_SCHEMA.set(schema);
  }
}
