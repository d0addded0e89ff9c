/*
 * Builds a registry of authentication scheme descriptions keyed by a normalized scheme name. A
 * caller gets an empty instance from create() and then chains any of the add...Types methods. Each
 * of those methods registers a fixed group of schemes and returns the same instance. Every scheme
 * added by these groups carries OAUTH_SETTINGS_LOCATION, except the two AWS-group entries that use
 * CREDENTIALS_LOCATION. No group uses LOCATION_NONE.
 */
package CalroVia;

import java.util.HashMap;

public class AuthTypeRegistry {
    
    public static final String OAUTH_SETTINGS_LOCATION = "OAuthSettingsLocation";
    public static final String CREDENTIALS_LOCATION = "CredentialsLocation";
    public static final String LOCATION_NONE = "None";
    
    /**
     * Keys are the normalized scheme names, so a later scheme whose name normalizes to the same
     * key replaces the earlier one.
     */
    private HashMap<String, AuthSchemeInfo> types = new HashMap<String, AuthSchemeInfo>();
    
    /**
     * The constructor is private, so instances come only from create(), which starts with an empty
     * map.
     */
    private AuthTypeRegistry() {
        
    }
    
    public static AuthTypeRegistry create() {
        return new AuthTypeRegistry();
    }
    
    public AuthTypeRegistry addAzureTypes() {
        register(new AuthSchemeInfo("AzureAD", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AzureADPKCE", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AzureMSI", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AzurePassword", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AzureServicePrincipal", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AzureServicePrincipalCert", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AzureADOpenID", true, OAUTH_SETTINGS_LOCATION));
        return this;
    }
    
    public AuthTypeRegistry addGcpTypes() {
        register(new AuthSchemeInfo("GCPInstanceAccount", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("GCPServiceAccount", false, OAUTH_SETTINGS_LOCATION));
        return this;
    }
    
    public AuthTypeRegistry addAwsTypes() {
        register(new AuthSchemeInfo("AWSAzureAD", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("AwsDataZoneIDC", false, CREDENTIALS_LOCATION));
        register(new AuthSchemeInfo("TemporaryCredentials", false, CREDENTIALS_LOCATION));
        return this;
    }
    
    public AuthTypeRegistry addOAuthTypes() {
        register(new AuthSchemeInfo("OAuth", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuth2", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthClient", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthImplicit", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthJWT", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthPassword", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthPKCE", true, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthSAML1", false, OAUTH_SETTINGS_LOCATION));
        register(new AuthSchemeInfo("OAuthSAML2", false, OAUTH_SETTINGS_LOCATION));
        return this;
    }
    
    /**
     * Every add...Types method goes through here. The scheme is stored under the normalized form
     * of its name, and HashMap.put overwrites any earlier entry with that key.
     */
    public void register(AuthSchemeInfo type) {
        types.put(StringUtils.normalize(type.getName()), type);
    }
    
    /**
     * The name is normalized the same way register does, so it matches the stored key. Removing a
     * name that is not present leaves the map unchanged.
     */
    public void unregister(String type) {
        types.remove(StringUtils.normalize(type));
    }
    
    /**
     * Returns the registry's own map, not a copy, so changes a caller makes to it are seen by
     * later register and unregister calls, and the reverse.
     */
    public HashMap<String, AuthSchemeInfo> getTypes() {
        return types;
    }
}
