/*
 * Stand-in for the maker's Redshift JDBC driver (cdata.jdbc.redshift.RedshiftDriver), which can't be
 * had: RedshiftDriver loads it by this class name. Redshift speaks PostgreSQL's protocol, so a URL
 * jdbc:redshift://host:port/db?user=... is handed to the real PostgreSQL driver from Maven Central
 * (org.postgresql:postgresql) as jdbc:postgresql://host:port/db?user=... (a jdbc:postgresql: URL as
 * it is).
 */
package cdata.jdbc.redshift;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class RedshiftDriver implements Driver {
    private final Driver real = new org.postgresql.Driver();

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return real.connect(url.replaceFirst("^jdbc:redshift:", "jdbc:postgresql:"), info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && (url.startsWith("jdbc:redshift:") || url.startsWith("jdbc:postgresql:"));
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
