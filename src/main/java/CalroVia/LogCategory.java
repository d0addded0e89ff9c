package CalroVia;

/**
 * The part of the driver a log message comes from.
 */
public enum LogCategory
{
  DEFAULT,
  AUTH,
  AUTHENTICATION,
  OAUTH,
  CACHE,
  DATA,
  METADATA,
  REQUEST,
  SERVICE_REQUEST,
  SSL;

  /**
   * The category as a log line names it for one source (e.g. a connection): "CACHE Connection1a2b".
   */
  public String forSource(String source)
  {
    return name() + " " + source;
  }
}
