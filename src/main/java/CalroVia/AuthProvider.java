package CalroVia;

/**
 * A way of signing in whose sign-in (session) can be kept and reused by later connections.
 */
public interface AuthProvider
{
  /** Whether the connection holds a sign-in that has not expired. */
  public boolean isSessionValid(Connection2 c);

  /** The operation that drops an expired sign-in and signs in again, keeping the new one. */
  public AuthConfigurer createResetHandler();

  /** The operation that signs in and keeps the sign-in. */
  public AuthConfigurer createStoreHandler();
}
