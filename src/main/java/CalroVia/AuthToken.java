package CalroVia;

/**
 * The sign-in cookie an identity provider (its base URL) gave a connection; it is expired
 * until the provider has set it.
 */
public class AuthToken
{
  private final Connection2 connection;
  private final String baseUrl;
  private String cookieName;
  private String cookieValue;

  public AuthToken(Connection2 connection, String baseUrl)
  {
    this.connection = connection;
    this.baseUrl = baseUrl;
  }

  public boolean isExpired()
  {
    return StringUtils.isNullOrEmpty(cookieValue);
  }

  public String getCookieValue()
  {
    return cookieValue;
  }

  public void set(String name, String value)
  {
    this.cookieName = name;
    this.cookieValue = value;
  }
}
