package CalroVia;

/**
 * The identity providers a single sign-on can go through.
 */
public enum ProviderType
{
  NONE, OKTA, ADFS, AZURE_AD, ONE_LOGIN, PING_FEDERATE, CYBER_ARK, KEYCLOAK, PING_ONE, SAP_IAS
}
