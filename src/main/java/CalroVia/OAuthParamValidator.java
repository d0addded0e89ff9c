package CalroVia;

public class OAuthParamValidator implements AuthConfigurer {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void configure(Settings params) throws QueryException {
        if (StringUtil.isEmpty(params.getTableLabel("access_token_url"))) {
            throw new OAuthException("access_token_url is required");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("version")) && !StringUtil.equals(params.getTableLabel("version"), "1.0") && !StringUtil.equals(params.getTableLabel("version"), "2.0")) {
            throw new OAuthException("version should be set to one of these values: 1.0,2.0");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("sign_method")) && !StringUtil.equals(params.getTableLabel("sign_method"), "HMAC-SHA1") && !StringUtil.equals(params.getTableLabel("sign_method"), "PLAINTEXT")) {
            throw new OAuthException("sign_method should be set to one of these values: HMAC-SHA1,PLAINTEXT");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("grant_type")) && !StringUtil.equals(params.getTableLabel("grant_type"), "CODE") && !StringUtil.equals(params.getTableLabel("grant_type"), "PASSWORD") && !StringUtil.equals(params.getTableLabel("grant_type"), "CLIENT") && !StringUtil.equals(params.getTableLabel("grant_type"), "REFRESH")) {
            throw new OAuthException("grant_type should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("proxy_auto")) && !StringUtil.equals(params.getTableLabel("proxy_auto"), "TRUE") && !StringUtil.equals(params.getTableLabel("proxy_auto"), "FALSE")) {
            throw new OAuthException("proxy_auto should be set to one of these values: TRUE,FALSE");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("proxy_authscheme")) && !StringUtil.equals(params.getTableLabel("proxy_authscheme"), "BASIC") && !StringUtil.equals(params.getTableLabel("proxy_authscheme"), "DIGEST") && !StringUtil.equals(params.getTableLabel("proxy_authscheme"), "NONE") && !StringUtil.equals(params.getTableLabel("proxy_authscheme"), "NTLM") && !StringUtil.equals(params.getTableLabel("proxy_authscheme"), "NEGOTIATE")) {
            throw new OAuthException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,NONE,NTLM,NEGOTIATE");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("proxy_ssltype")) && !StringUtil.equals(params.getTableLabel("proxy_ssltype"), "AUTO") && !StringUtil.equals(params.getTableLabel("proxy_ssltype"), "ALWAYS") && !StringUtil.equals(params.getTableLabel("proxy_ssltype"), "NEVER") && !StringUtil.equals(params.getTableLabel("proxy_ssltype"), "TUNNEL")) {
            throw new OAuthException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
        }
        if (!StringUtil.isEmpty(params.getTableLabel("firewall_type")) && !StringUtil.equals(params.getTableLabel("firewall_type"), "NONE") && !StringUtil.equals(params.getTableLabel("firewall_type"), "TUNNEL") && !StringUtil.equals(params.getTableLabel("firewall_type"), "SOCKS4") && !StringUtil.equals(params.getTableLabel("firewall_type"), "SOCKS5")) {
            throw new OAuthException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
        }
        OAuthSettings settings = OAuthSettings.fromSettings(params);
        if (StringUtil.isEmpty(settings.getVersion())) {
            settings.setVersion("1.0");
        }
        if (StringUtil.isEmpty(settings.getGrantType())) {
            settings.setGrantType("CODE");
        }
        if (StringUtil.isEmpty(settings.getProxyAuto())) {
            settings.setProxyAuto("FALSE");
        }
        if (StringUtil.isEmpty(settings.getProxyAuthScheme())) {
            settings.setProxyAuthScheme("BASIC");
        }
        if (StringUtil.isEmpty(settings.getProxySslType())) {
            settings.setProxySslType("AUTO");
        }
        if (StringUtil.isEmpty(settings.getFirewallType())) {
            settings.setFirewallType("NONE");
        }
        String authMode = StringUtil.getOrDefault(params.getTableLabel("authmode"), "APP").toUpperCase();
        if (authMode.equals("APP")) {
            OAuthSupport.authenticate(settings, params, false, 1);
        } else {
            OAuthSupport.authenticate(settings, params, false, 0);
        }
    }
}
