package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PropertyInfoTest {

    @Test
    void listsTheCatalogueWithTheValuesSetElseTheDefaults() throws Exception {
        String url = "jdbc:servicenow:URL=http://127.0.0.1:18080;authscheme=OAuth";
        Properties info = new Properties();
        info.setProperty("user", "admin");
        info.setProperty("AUTHSCHEME", "Basic");
        Map<String, DriverPropertyInfo> byName = new HashMap<String, DriverPropertyInfo>();
        for (DriverPropertyInfo property : DriverManager.getDriver(url).getPropertyInfo(url, info)) {
            byName.put(property.name, property);
        }
        assertEquals(86, byName.size());
        assertFalse(byName.containsKey("SSLCert"));
        assertEquals("http://127.0.0.1:18080", byName.get("URL").value);
        assertTrue(byName.get("URL").required);
        assertEquals("OAuth", byName.get("AuthScheme").value);
        assertArrayEquals(new String[] { "Basic", "OAuth", "OAuthPassword", "OAuthJWT", "OKTA", "ADFS", "OneLogin", "PingFederate" }, byName.get("AuthScheme").choices);
        assertFalse(byName.get("AuthScheme").required);
        assertEquals("admin", byName.get("User").value);
        assertEquals("60", byName.get("Timeout").value);
        assertEquals(null, byName.get("Timeout").choices);
        assertEquals("Specifies the authenticating user's password.", byName.get("Password").description);
    }
}
