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
  SSL
}
