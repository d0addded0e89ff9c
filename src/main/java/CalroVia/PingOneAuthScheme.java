package CalroVia;

/**
 * The PingOne identity provider of IdpUtils. The ServiceNow connector does not offer it (its
 * AuthScheme values are Basic, OAuth, OAuthPassword, OAuthJWT, OKTA, ADFS, OneLogin and
 * PingFederate), so a sign-in through it is refused with the code's invalid-value error.
 */
public class PingOneAuthScheme implements AuthScheme
{
  @Override
  public String authenticate(DataConnection context) throws ServiceException
  {
    throw ErrorCodes.build(327683, "The specified value: [{0}] is not valid for property: [{1}].", new Object[]{"PingOne", "authscheme"});
  }
}
