package CalroVia;

import java.text.MessageFormat;

/**
 * Reads and writes the sign-in (session) a connection keeps for reuse: the credentials token
 * with its lifetime (_persist_credentialstoken, _persist_expiresin in milliseconds from
 * _persist_credentials_timestamp).
 */
public class SessionValidator
{
  /** Whether the connection holds a credentials token that has not expired. */
  public static boolean isValid(Connection2 c)
  {
    if (StringUtils.isNullOrEmpty(c.getString("_persist_credentialstoken"))) {
      return false;
    }
    long timestamp = Long.parseLong(StringUtils.valueOrDefault(c.getString("_persist_credentials_timestamp"), "0"));
    long expiresIn = Long.parseLong(StringUtils.valueOrDefault(c.getString("_persist_expiresin"), "0"));
    return System.currentTimeMillis() < timestamp + expiresIn;
  }

  /**
   * Writes the values into the MessageFormat pattern ({0}, {1}, ...); an empty value is
   * replaced by the fallback at its position.
   */
  public static String format(String pattern, String[] values, String... fallbacks)
  {
    Object[] args = new Object[Math.max(values.length, fallbacks.length)];
    for (int i = 0; i < args.length; i++) {
      args[i] = i < values.length && !StringUtils.isNullOrEmpty(values[i]) ? values[i] : (i < fallbacks.length ? fallbacks[i] : null);
    }
    return MessageFormat.format(pattern, args);
  }
}
