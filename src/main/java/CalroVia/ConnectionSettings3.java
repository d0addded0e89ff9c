/*
 * Holds five connection settings (user name, password, catalog, server name and extra options),
 * each kept in its own ByteBuffer2 and exposed through string getters and setters.
 */
package CalroVia;

public class ConnectionSettings3 implements Cloneable {
	private ByteBuffer2 userName = new ByteBuffer2();
	private ByteBuffer2 password = new ByteBuffer2();
	private ByteBuffer2 catalog = new ByteBuffer2();
	private ByteBuffer2 serverName = new ByteBuffer2();
	private ByteBuffer2 extraOptions = new ByteBuffer2();

	public String getUserName() {
		return this.userName.getValue();
	}

	public void setUserName(String value) {
		this.userName.setValue(value);
	}

	public String getPassword() {
		return this.password.getValue();
	}

	public void setPassword(String value) {
		this.password.setValue(value);
	}

	public String getCatalog() {
		return this.catalog.getValue();
	}

	public void setCatalog(String value) {
		this.catalog.setValue(value);
	}

	public String getServerName() {
		return this.serverName.getValue();
	}

	public void setServerName(String value) {
		this.serverName.setValue(value);
	}

	public String getExtraOptions() {
		return this.extraOptions.getValue();
	}

	public void setExtraOptions(String value) {
		this.extraOptions.setValue(value);
	}

	/**
	 * Uses Object.clone, which copies field references, so the clone and the original share the
	 * same ByteBuffer2 objects behind every setting.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
