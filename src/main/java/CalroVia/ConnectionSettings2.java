/*
 * Plain holder of host, port, credentials and database name.
 */
package CalroVia;

public class ConnectionSettings2 {
	public String host;
	public int port;
	public String user;
	public String password;
	public String database;
}
