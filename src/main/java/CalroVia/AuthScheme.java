package CalroVia;

/**
 * A sign-in at an identity provider: it returns the SAMLResponse (base64) the provider issues
 * for the service the connection is for.
 */
public interface AuthScheme
{
  public String authenticate(DataConnection context) throws ServiceException;
}
