package CalroVia;

import java.util.Hashtable;

/**
 * The security settings of a connector host: config("Name=Value") sets one, config("Name")
 * reads it; the mode is 0 (managed security API) or 1 (the JDK's own).
 */
public class SecurityConfig {

	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	private int mode = 0;

	/// Sets a setting ("Name=Value") or reads one ("Name").
	///
	/// @return the value of the setting (after it is set), or null when it has none
	///
	public String config(String setting) {
		int eq = setting.indexOf('=');
		if (eq < 0) return settings.get(setting.trim().toLowerCase());
		settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
		return setting.substring(eq + 1).trim();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
