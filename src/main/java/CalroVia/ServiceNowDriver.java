package CalroVia;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The JDBC driver of the ServiceNow connector. It takes URLs of the form
 * jdbc:servicenow:Name=Value;Name2=Value2, where the names are those of
 * ConnectorConfig's property table and a value holding ';' is quoted
 * with ' or " (a doubled quote inside stands for one quote).
 */
public class ServiceNowDriver implements Driver {
	public static final String URL_PREFIX = "jdbc:servicenow:";

	static {
		try {
			DriverManager.registerDriver(new ServiceNowDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Map<String, String> settings = new LinkedHashMap<String, String>();
		if (info != null) {
			for (String name : info.stringPropertyNames()) {
				settings.put(name, info.getProperty(name));
			}
		}
		settings.putAll(parseConnectionString(url.substring(URL_PREFIX.length())));
		Connection2 connection = new Connection2(settings);
		// Other holds the advanced properties (Name=Value;...) that the property table does not list
		String other = connection.getString("Other");
		if (other != null) {
			for (Map.Entry<String, String> entry : parseConnectionString(other).entrySet()) {
				if (connection.getString(entry.getKey()) == null) {
					connection.setOption(entry.getKey(), entry.getValue());
				}
			}
		}
		return new JdbcConnection(connection, url);
	}

	/**
	 * Splits Name=Value;Name2=Value2 into its pairs, in order.
	 */
	public static Map<String, String> parseConnectionString(String text) throws SQLException {
		Map<String, String> settings = new LinkedHashMap<String, String>();
		int pos = 0;
		int len = text.length();
		while (pos < len) {
			int eq = text.indexOf('=', pos);
			int semi = text.indexOf(';', pos);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				String rest = (semi < 0 ? text.substring(pos) : text.substring(pos, semi)).trim();
				if (rest.length() > 0) {
					throw new SQLException("Invalid connection string: no value for '" + rest + "'.");
				}
				pos = semi < 0 ? len : semi + 1;
				continue;
			}
			String name = text.substring(pos, eq).trim();
			if (name.length() == 0) {
				throw new SQLException("Invalid connection string: a value without a name at position " + pos + ".");
			}
			pos = eq + 1;
			while (pos < len && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			StringBuilder value = new StringBuilder();
			if (pos < len && (text.charAt(pos) == '\'' || text.charAt(pos) == '"')) {
				char quote = text.charAt(pos++);
				while (true) {
					if (pos >= len) {
						throw new SQLException("Invalid connection string: unterminated quoted value of '" + name + "'.");
					}
					char c = text.charAt(pos++);
					if (c == quote) {
						if (pos < len && text.charAt(pos) == quote) {
							value.append(quote);
							pos++;
						} else {
							break;
						}
					} else {
						value.append(c);
					}
				}
				semi = text.indexOf(';', pos);
				String rest = (semi < 0 ? text.substring(pos) : text.substring(pos, semi)).trim();
				if (rest.length() > 0) {
					throw new SQLException("Invalid connection string: unexpected text after the value of '" + name + "'.");
				}
				pos = semi < 0 ? len : semi + 1;
				settings.put(name, value.toString());
			} else {
				semi = text.indexOf(';', pos);
				settings.put(name, (semi < 0 ? text.substring(pos) : text.substring(pos, semi)).trim());
				pos = semi < 0 ? len : semi + 1;
			}
		}
		return settings;
	}

	public int getMajorVersion() {
		return 25;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * The visible connection properties of ServiceNowPropertyCatalog, each with its value from the
	 * URL or the Properties (names in any case, the URL's first), else its default.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (info != null) {
			for (String name : info.stringPropertyNames()) {
				settings.put(name, info.getProperty(name));
			}
		}
		if (acceptsURL(url)) {
			settings.putAll(parseConnectionString(url.substring(URL_PREFIX.length())));
		}
		String[] rows = ServiceNowPropertyCatalog.instance.getConnectionProperties();
		List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
		for (int i = 0; i + 19 <= rows.length; i += 19) {
			if (!"true".equals(rows[i + 8])) {
				continue;
			}
			DriverPropertyInfo property = new DriverPropertyInfo(rows[i], settings.containsKey(rows[i]) ? settings.get(rows[i]) : rows[i + 3]);
			property.description = rows[i + 5];
			property.required = "true".equals(rows[i + 6]);
			property.choices = rows[i + 4].isEmpty() ? null : rows[i + 4].split(",");
			result.add(property);
		}
		return result.toArray(new DriverPropertyInfo[result.size()]);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException("getParentLogger"); }
}
