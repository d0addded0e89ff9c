package CalroVia;

/**
 * The endpoints an OpenID provider publishes at .well-known/openid-configuration.
 */
public class OidcDiscoveryInfo
{
  public String authorizationEndpoint;
  public String tokenEndpoint;
}
