package CalroVia;

/**
 * Utility class for the Identity Providers.
 */
public class IdpUtils {

  private IdpUtils() {}

  /**
   * Detects the Provider Type assigned to this connection.
   * @param conn the connection which may contain the provider type.
   * @return The detected provider type.
   * @throws ServiceException if an error occurs.
   */
  public static ProviderType detectProviderFromConfig(Connection2 conn) throws ServiceException {
    // Wraps the connection as a settings source so both entry points share the same name lookup.
    return detectProvider(new ConnectionSettings4(conn));
  }

  /**
   * Returns the Provider Type assigned (by string name) to this SettingsSource object.
   * @param settings A SettingsSource object which may contain a property for the provider name.
   * @return The detected provider type, or NONE if no known provider is set.
   * @throws ServiceException if an error occurs.
   */
  public static ProviderType detectProvider(SettingsSource settings) throws ServiceException {
    String providerName = (new SettingsReader(settings)).getProviderName();

    ProviderType type = ProviderType.NONE;

    // A null or empty provider name leaves the result at NONE, and so does any name not matched
    // below.
    if (!StringUtils.isNullOrEmpty(providerName)) {
      // The branches are tried in order and the first match wins.
      if (StringUtils.equalsIgnoreCase(providerName, "OKTA")) {
        type = ProviderType.OKTA;
      } else if (StringUtils.equalsIgnoreCase(providerName, "ADFS")) {
        type = ProviderType.ADFS;
      } else if (StringUtils.equalsIgnoreCase(providerName, "AzureAD")) {
        type = ProviderType.AZURE_AD;
      } else if (StringUtils.equalsIgnoreCase(providerName, "OneLogin")) {
        type = ProviderType.ONE_LOGIN;
      } else if (StringUtils.equalsIgnoreCase(providerName, "PingFederate")) {
        type = ProviderType.PING_FEDERATE;
      } else if (StringUtils.equalsIgnoreCase(providerName, "CyberArk")) {
        type = ProviderType.CYBER_ARK;
      } else if (StringUtils.contains(providerName, "Keycloak")) {
          type = ProviderType.KEYCLOAK;
      } else if (StringUtils.equalsIgnoreCase(providerName, "PingOne")) {
          type = ProviderType.PING_ONE;
      } else if (StringUtils.contains(new String[]{"SAPIAS", "SAPIASPassword", "SAPIASClient"}, providerName, true)) {
          type = ProviderType.SAP_IAS;
      }
    }

    return type;
  }

  /**
   * Returns the string name of the specified provider type.
   * @param type the ProviderType.
   * @return The string name of the provider name, or "" if provider type has no name.
   */
  public static String getProviderName(ProviderType type) {
    // SAP_IAS and NONE fall through to the empty name, which detectProvider maps back to NONE.
    String providerName = "";

    if (type == ProviderType.OKTA) {
      providerName = "OKTA";
    } else if (type == ProviderType.ADFS) {
      providerName = "ADFS";
    } else if (type == ProviderType.AZURE_AD) {
      providerName = "AzureAD";
    } else if (type == ProviderType.ONE_LOGIN) {
      providerName = "OneLogin";
    } else if (type == ProviderType.PING_FEDERATE) {
      providerName = "PingFederate";
    } else if (type == ProviderType.CYBER_ARK) {
      providerName = "CyberArk";
    } else if (type == ProviderType.KEYCLOAK) {
      providerName = "Keycloak";
    } else if (type == ProviderType.PING_ONE) {
      providerName = "PingOne";
    }

    return providerName;
  }

  /**
   * Creates a new AuthScheme object according to the authscheme property.
   * @param config the Connection2-object, used to determine the providerType.
   * @param originalResponse passed to the ADFS scheme when that provider is used.
   * @return the AuthScheme matching the provider configured on the supplied Connection2 object.
   * @throws ServiceException if the authscheme property is invalid.
   */
  public static AuthScheme createAuthScheme(Connection2 config, String originalResponse) throws ServiceException {
    AuthScheme scheme;
    // Only seven provider types get a scheme here; KEYCLOAK, SAP_IAS and NONE are recognised by
    // detectProvider but reach the error branch.
    ProviderType type = detectProviderFromConfig(config);

    if (type == ProviderType.OKTA) {
      scheme = new OktaAuthScheme(config);
    } else if (type == ProviderType.ADFS) {
      scheme = new AdfsAuthScheme(config, originalResponse);
    } else if (type == ProviderType.PING_FEDERATE) {
      // PingFederate is the only scheme that also receives the SSOExchangeUrl property.
      scheme = new PingFederateAuthScheme(config, config.getProperty("SSOExchangeUrl"));
    } else if (type == ProviderType.ONE_LOGIN) {
      scheme = new OneLoginAuthScheme(config);
    } else if (type == ProviderType.CYBER_ARK) {
      scheme = new CyberArkAuthenticator();
    } else if (type == ProviderType.AZURE_AD) {
      scheme = new AzureAdAuthScheme();
    } else if (type == ProviderType.PING_ONE) {
      scheme = new PingOneAuthScheme();
    } else {
      // Error 327683 reports the raw authscheme property value as the invalid value.
      throw ErrorCodes.build(327683, "The specified value: [{0}] is not valid for property: [{1}].",
          new Object[]{config.getProperty("authscheme"), "authscheme"});
    }

    return scheme;
  }

  public static void applyProperties(Connection2 conn, ChoiceRecord store) throws ServiceException {
    applyProperties(new ConnectionSettings4(conn), store);
  }

  /**
   * Adds the extra properties from the SSOProperties property to the target ChoiceRecord map.
   * @param settings A SettingsSource object containing the SSOProperties property.
   * @param store the target storage map to add the SSO properties to.
   * @throws ServiceException if an error occurs.
   */
  public static void applyProperties(SettingsSource settings, ChoiceRecord store) throws ServiceException {
    String properties = settings.getProperty("SSOProperties");

    // A missing or empty SSOProperties value leaves the store untouched.
    if (!StringUtils.isNullOrEmpty(properties)) {
      try {
        SsoPropertyReader reader = new SsoPropertyReader(settings.getProperty("SSOProperties"));
        SsoProperty property;
        // The reader signals the end with null; pairs are passed to the store in the order they
        // are read.
        while ((property = reader.next()) != null) {
          store.setValue(property.name, property.value);
        }
      } catch (Exception ex) {
        // Any failure while parsing or storing is rethrown through ErrorFactory2 and stops
        // processing of the remaining pairs.
        throw ErrorFactory2.create((Throwable) ex);
      }
    }
  }

  /**
   * Returns an SAMLResponse assertion found in the specified input value.
   * @param html The input value; may be an HTML document potentially containing an XML (SAML response).
   * @return Returns an SAMLResponse assertion in HTML code.
   * @throws ServiceException if no SAML assertion is found.
   */
  public static String extractSamlResponse(String html) throws ServiceException {
    // Two patterns cover both attribute orders: name before value, and value before name. Only
    // double-quoted attribute values match, and the value must be non-empty.
    String[] patterns = {
            "<[^>]*name[^=]*=[^\"]*\"SAMLResponse\"[^>]*value[^=]*=[^\"]*\"(?<SAMLResponse>[^\"]+)\"[^>]*>",
            "<[^>]*value[^=]*=[^\"]*\"(?<SAMLResponse>[^\"]+)\"[^>]*name[^=]*=[^\"]*\"SAMLResponse\"[^>]*>"};
    for (String pattern : patterns) {
      RegexMatcher matcher = new RegexPattern(pattern, 4).matcher(html);
      // The first pattern that finds a match anywhere in the input wins, so a name-before-value
      // tag is preferred even if it appears later.
      if (matcher.find()) {
        return matcher.group("SAMLResponse");
      }
    }
    // Error 327685 is raised only when neither pattern matches.
    throw ErrorCodes.build(327685, "No SAML found in the HTML server response!", new Object[0]);
  }
}
