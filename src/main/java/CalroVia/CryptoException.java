package CalroVia;

/**
 * An error of a cipher or digest: invalid input, key or parameters.
 */
public class CryptoException extends Exception
{
  public CryptoException(String message)
  {
    super(message);
  }
}
