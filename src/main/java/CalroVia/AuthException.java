package CalroVia;

/**
 * A sign-in that an identity provider refused.
 */
public class AuthException extends ServiceException
{
  public AuthException(String provider, String message)
  {
    super(provider, message);
  }
}
