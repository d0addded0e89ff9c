/*
 * Checks the OAuth inputs of a DataConnection, fills in defaults and then authenticates. The
 * access token URL is mandatory. Each listed option is checked only when given and must equal one
 * of its allowed strings, otherwise an OAuthException names the accepted values. Only after all
 * checks pass are OAuthSettings built from the inputs, empty options given defaults, and
 * OAuthSupport.authenticate called with a mode flag taken from authmode.
 */
package CalroVia;

public class OAuthParamValidator implements AuthConfigurer {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(DataConnection params) throws ServiceException {
        // The only required input; a null or empty URL fails before any option is looked at.
        if (StringUtils.isNullOrEmpty(params.getInputValue("access_token_url"))) {
            throw new OAuthException("access_token_url is required");
        }
        // Each option check skips an absent or empty value and throws on the first value outside
        // its list, so only the first bad option is reported, in the order the checks appear
        // below.
        if (!StringUtils.isNullOrEmpty(params.getInputValue("version")) && !StringUtils.equals(params.getInputValue("version"), "1.0") && !StringUtils.equals(params.getInputValue("version"), "2.0")) {
            throw new OAuthException("version should be set to one of these values: 1.0,2.0");
        }
        if (!StringUtils.isNullOrEmpty(params.getInputValue("sign_method")) && !StringUtils.equals(params.getInputValue("sign_method"), "HMAC-SHA1") && !StringUtils.equals(params.getInputValue("sign_method"), "PLAINTEXT")) {
            throw new OAuthException("sign_method should be set to one of these values: HMAC-SHA1,PLAINTEXT");
        }
        if (!StringUtils.isNullOrEmpty(params.getInputValue("grant_type")) && !StringUtils.equals(params.getInputValue("grant_type"), "CODE") && !StringUtils.equals(params.getInputValue("grant_type"), "PASSWORD") && !StringUtils.equals(params.getInputValue("grant_type"), "CLIENT") && !StringUtils.equals(params.getInputValue("grant_type"), "REFRESH")) {
            throw new OAuthException("grant_type should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH");
        }
        if (!StringUtils.isNullOrEmpty(params.getInputValue("proxy_auto")) && !StringUtils.equals(params.getInputValue("proxy_auto"), "TRUE") && !StringUtils.equals(params.getInputValue("proxy_auto"), "FALSE")) {
            throw new OAuthException("proxy_auto should be set to one of these values: TRUE,FALSE");
        }
        if (!StringUtils.isNullOrEmpty(params.getInputValue("proxy_authscheme")) && !StringUtils.equals(params.getInputValue("proxy_authscheme"), "BASIC") && !StringUtils.equals(params.getInputValue("proxy_authscheme"), "DIGEST") && !StringUtils.equals(params.getInputValue("proxy_authscheme"), "NONE") && !StringUtils.equals(params.getInputValue("proxy_authscheme"), "NTLM") && !StringUtils.equals(params.getInputValue("proxy_authscheme"), "NEGOTIATE")) {
            throw new OAuthException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,NONE,NTLM,NEGOTIATE");
        }
        if (!StringUtils.isNullOrEmpty(params.getInputValue("proxy_ssltype")) && !StringUtils.equals(params.getInputValue("proxy_ssltype"), "AUTO") && !StringUtils.equals(params.getInputValue("proxy_ssltype"), "ALWAYS") && !StringUtils.equals(params.getInputValue("proxy_ssltype"), "NEVER") && !StringUtils.equals(params.getInputValue("proxy_ssltype"), "TUNNEL")) {
            throw new OAuthException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
        }
        if (!StringUtils.isNullOrEmpty(params.getInputValue("firewall_type")) && !StringUtils.equals(params.getInputValue("firewall_type"), "NONE") && !StringUtils.equals(params.getInputValue("firewall_type"), "TUNNEL") && !StringUtils.equals(params.getInputValue("firewall_type"), "SOCKS4") && !StringUtils.equals(params.getInputValue("firewall_type"), "SOCKS5")) {
            throw new OAuthException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
        }
        // Defaults go into the settings built from params, for each option still empty there:
        // version 1.0, grant type CODE, proxy auto FALSE, proxy scheme BASIC, SSL type AUTO and
        // firewall NONE.
        OAuthSettings settings = OAuthSettings.fromSettings(params);
        if (StringUtils.isNullOrEmpty(settings.getVersion())) {
            settings.setVersion("1.0");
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
        // authmode is upper-cased before comparing, so app or App also select APP and pass 1 as
        // the last argument; any other mode passes 0.
        String authMode = StringUtils.valueOrDefault(params.getInputValue("authmode"), "APP").toUpperCase();
        if (authMode.equals("APP")) {
            OAuthSupport.authenticate(settings, params, false, 1);
        } else {
            OAuthSupport.authenticate(settings, params, false, 0);
        }
    }
}
