import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The host's part: loads the driver through DriverManager, runs a SQL statement (or several, one
 * after the other on the same connection) and prints the column names and the rows,
 * tab-separated (NULL for a null value); a statement that fails prints the driver's error and the
 * next one runs.
 *
 *   java -cp target/calrovia-servicenow-1.0.0.jar examples/Query.java "<connection string>" "<SQL>" ["<SQL>" ...]
 *
 * The connection string is the part after "jdbc:servicenow:", for instance
 * "URL=http://127.0.0.1:18080;User=admin;Password=admin;AuthScheme=Basic".
 */
public class Query {
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: java -cp target/calrovia-servicenow-1.0.0.jar examples/Query.java \"<connection string>\" \"<SQL>\" [\"<SQL>\" ...]");
			System.exit(2);
		}
		int failed = 0;
		try (Connection connection = DriverManager.getConnection("jdbc:servicenow:" + args[0]);
		     Statement statement = connection.createStatement()) {
			for (int sql = 1; sql < args.length; sql++) {
				try {
					if (!statement.execute(args[sql])) {
						System.out.println(statement.getUpdateCount() + " row(s) affected.");
						continue;
					}
				} catch (SQLException e) {
					System.out.println("Error: " + e.getMessage());
					failed++;
					continue;
				}
				try (ResultSet rows = statement.getResultSet()) {
					ResultSetMetaData columns = rows.getMetaData();
					StringBuilder line = new StringBuilder();
					for (int i = 1; i <= columns.getColumnCount(); i++) {
						line.append(i > 1 ? "\t" : "").append(columns.getColumnLabel(i));
					}
					System.out.println(line);
					while (rows.next()) {
						line.setLength(0);
						for (int i = 1; i <= columns.getColumnCount(); i++) {
							String value = rows.getString(i);
							line.append(i > 1 ? "\t" : "").append(rows.wasNull() ? "NULL" : value);
						}
						System.out.println(line);
					}
				}
			}
		} catch (SQLException e) {
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		}
		System.exit(failed > 0 ? 1 : 0);
	}
}
