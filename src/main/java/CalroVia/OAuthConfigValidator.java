/*
 * Checks a connection's OAuth inputs and then applies them. Required and enumerated values are
 * validated first, so any bad value throws ConfigurationException before applySettings runs.
 * OAuthSettings are then read from the same connection, every still-empty field gets a default,
 * and the result goes to OAuthSupport.applySettings. Optional inputs are validated only when
 * non-empty; an empty one simply receives its default later.
 */
package CalroVia;

public class OAuthConfigValidator implements AuthConfigurer {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(DataConnection conn) throws ServiceException {
    // authorize_url and client_id have no default, so they must be present.
    if (StringUtils.isNullOrEmpty(conn.getInputValue("authorize_url"))) {
      throw new ConfigurationException("authorize_url is required");
    }
    if (StringUtils.isNullOrEmpty(conn.getInputValue("client_id"))) {
      throw new ConfigurationException("client_id is required");
    }
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("version"))) {
      // Unlike grant_type below, these checks use StringUtils.equals rather than equalsIgnoreCase.
      if (!StringUtils.equals(conn.getInputValue("version"), "1.0")
          && !StringUtils.equals(conn.getInputValue("version"), "2.0")) {
        throw new ConfigurationException("version should be set to one of these values: 1.0,2.0");
      }
    }
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("sign_method"))) {
      if (!StringUtils.equals(conn.getInputValue("sign_method"), "HMAC-SHA1")
          && !StringUtils.equals(conn.getInputValue("sign_method"), "RSA-SHA1")
          && !StringUtils.equals(conn.getInputValue("sign_method"), "PLAINTEXT")) {
        throw new ConfigurationException("sign_method should be set to one of these values: HMAC-SHA1,RSA-SHA1,PLAINTEXT");
      }
    }
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("grant_type"))) {
      // grant_type alone is compared with equalsIgnoreCase; the default filled in later is the
      // upper-case "CODE".
      if (!StringUtils.equalsIgnoreCase(conn.getInputValue("grant_type"), "Code") && !StringUtils.equalsIgnoreCase(conn.getInputValue("grant_type"), "Implicit")) {
        throw new ConfigurationException("grant_type should be set to one of these values: Code,Implicit");
      }
    }
    // proxy_auto, proxy_authscheme, proxy_ssltype and firewall_type are each limited to the listed
    // words, and their defaults below come from the same lists.
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("proxy_auto"))) {
      if (!StringUtils.equals(conn.getInputValue("proxy_auto"), "TRUE")
          && !StringUtils.equals(conn.getInputValue("proxy_auto"), "FALSE")) {
        throw new ConfigurationException("proxy_auto should be set to one of these values: TRUE,FALSE");
      }
    }
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("proxy_authscheme"))) {
      if (!StringUtils.equals(conn.getInputValue("proxy_authscheme"), "BASIC") && !StringUtils.equals(conn.getInputValue("proxy_authscheme"), "DIGEST")
          && !StringUtils.equals(conn.getInputValue("proxy_authscheme"), "NONE") && !StringUtils.equals(conn.getInputValue("proxy_authscheme"), "NTLM")
          && !StringUtils.equals(conn.getInputValue("proxy_authscheme"), "NEGOTIATE")) {
        throw new ConfigurationException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,NONE,NTLM,NEGOTIATE");
      }
    }
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("proxy_ssltype"))) {
      if (!StringUtils.equals(conn.getInputValue("proxy_ssltype"), "AUTO") && !StringUtils.equals(conn.getInputValue("proxy_ssltype"), "ALWAYS")
          && !StringUtils.equals(conn.getInputValue("proxy_ssltype"), "NEVER") && !StringUtils.equals(conn.getInputValue("proxy_ssltype"), "TUNNEL")) {
        throw new ConfigurationException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
      }
    }
    if (!StringUtils.isNullOrEmpty(conn.getInputValue("firewall_type"))) {
      if (!StringUtils.equals(conn.getInputValue("firewall_type"), "NONE") && !StringUtils.equals(conn.getInputValue("firewall_type"), "TUNNEL")
          && !StringUtils.equals(conn.getInputValue("firewall_type"), "SOCKS4") && !StringUtils.equals(conn.getInputValue("firewall_type"), "SOCKS5")) {
        throw new ConfigurationException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
      }
    }

    // Settings are read only after validation, so each validated input is either empty or
    // accepted, and the empty ones receive the defaults below.
    final OAuthSettings settings = OAuthSettings.fromSettings(conn);
    if (StringUtils.isNullOrEmpty(settings.getVersion())) {
      settings.setVersion("1.0");
    }

    if (StringUtils.isNullOrEmpty(settings.getCallbackUrl())) {
      settings.setCallbackUrl("http://127.0.0.1/");
    }

    if (StringUtils.isNullOrEmpty(settings.getGrantType())) {
      settings.setGrantType("CODE");
    }

    if (StringUtils.isNullOrEmpty(settings.getProxyAuto())) {
      settings.setProxyAuto("FALSE");
    }

    if (StringUtils.isNullOrEmpty(settings.getProxyAuthScheme())) {
      settings.setProxyAuthScheme("BASIC");
    }

    if (StringUtils.isNullOrEmpty(settings.getProxySslType())) {
      settings.setProxySslType("AUTO");
    }

    if (StringUtils.isNullOrEmpty(settings.getFirewallType())) {
      settings.setFirewallType("NONE");
    }

    OAuthSupport.applySettings(settings, conn, false);
  }
}
