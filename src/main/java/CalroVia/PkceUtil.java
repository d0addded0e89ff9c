package CalroVia;

import java.security.SecureRandom;

/**
 * Utility class for the PKCE authorization code flow (code verifier and code challenge).
 */
public class PkceUtil {

  private static final String verifierChars = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"; // Fixed verifier returned in debug mode

  // Unreserved characters allowed in a code verifier (RFC 7636, section 4.1)
  private static final String unreservedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

  // Code verifier length, within the 43 to 128 characters allowed by RFC 7636
  private static final int verifierLength = 64;

  /**
   * One SecureRandom is shared by all calls.
   */
  private static final SecureRandom random = new SecureRandom();

  /**
   * Generates a random code verifier string.
   * @param debug If true, this will return a fixed value instead of a random one
   * @return The generated code verifier
   */
  public static String generateVerifier(boolean debug) {
    if (debug) { return verifierChars; }
    StringBuilder builder = new StringBuilder(verifierLength);
    for(int i = 0; i < verifierLength; i++) {
      // Each character is drawn uniformly from 66 symbols, so 64 characters carry about 64 × 6.04
      // ≈ 387 bits.
      builder.append(unreservedChars.charAt(random.nextInt(unreservedChars.length())));
    }
    return builder.toString();
  }

  /**
   * Returns the code challenge method
   * @param auth The OAuthSettings containing the code challenge method.
   * @return The code challenge method
   */
  public static String challengeMethod(OAuthSettings auth) {
    // Hash algorithm code 1 selects S256 and any other value selects plain. This must stay in step
    // with computeChallenge.
    return (auth.getHashAlgorithm() == 1) ? "S256" : "plain";
  }

  /**
   * Returns a generated code challenge for OAuth.
   * @param auth The OAuthSettings containing the code verifier.
   * @return The generated code challenge
   * @throws ServiceException if the challenge cannot be computed
   */
  public static String computeChallenge(OAuthSettings auth) throws ServiceException {
    String verifier = auth.getCodeVerifier();
    String challenge = verifier;
    // With plain, the challenge is the verifier itself; with S256 it is the base64url form of the
    // SHA-256 of the verifier bytes.
    if (auth.getHashAlgorithm() == 1) {
      byte[] digest = CryptoUtils.digest("SHA-256", StringUtils.getBytes(verifier));
      challenge = StringUtils.encodeBase64Url(digest);
    }
    return challenge;
  }

}
