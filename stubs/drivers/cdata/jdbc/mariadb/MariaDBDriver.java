/*
 * Stand-in for the maker's MariaDB JDBC driver (cdata.jdbc.mariadb.MariaDBDriver), which can't be had:
 * CDataMariaDBDataAccess loads it by this class name. It takes the maker's URL form
 * jdbc:mariadb:Server=host;Port=3306;Database=db;User=u;Password=p and hands the connection to the
 * real MariaDB driver from Maven Central (org.mariadb.jdbc:mariadb-java-client) as
 * jdbc:mariadb://host:port/db; a URL already in that form is handed on as it is.
 */
package cdata.jdbc.mariadb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

public class MariaDBDriver implements Driver {
    private static final String PREFIX = "jdbc:mariadb:";
    private final Driver real = new org.mariadb.jdbc.Driver();

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        if (rest.startsWith("//")) {
            return real.connect(url, info);
        }
        Map<String, String> pairs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : rest.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                pairs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        Properties props = new Properties();
        if (pairs.containsKey("User")) {
            props.setProperty("user", pairs.get("User"));
        }
        if (pairs.containsKey("Password")) {
            props.setProperty("password", pairs.get("Password"));
        }
        String realUrl = "jdbc:mariadb://" + pairs.getOrDefault("Server", "127.0.0.1") + ":" + pairs.getOrDefault("Port", "3306")
            + "/" + pairs.getOrDefault("Database", "");
        return real.connect(realUrl, props);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
