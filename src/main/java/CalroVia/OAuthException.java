package CalroVia;

/**
 * An OAuth input or exchange that cannot be carried out.
 */
public class OAuthException extends QueryException
{
  public OAuthException(String message)
  {
    super("OAuth", message);
  }
}
