package CalroVia;

/**
 * SHA384 digest on DigestBase; the no-argument constructor passes a null iv.
 */
public class Sha384Hash extends DigestBase {
	public Sha384Hash () throws CryptoException {
		this(null);
	}

	public Sha384Hash (byte[] iv) throws CryptoException
	{
		super("SHA384", iv);
	}
}
