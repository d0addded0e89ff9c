package CalroVia;

import java.util.Hashtable;

/**
 * Settings that hold for the whole provider (every connection in this process), such as
 * UseFIPSCompliantAPI; apply takes them as Name=Value;Name2=Value2.
 */
public class ProviderSettings {
	private static final Hashtable<String, String> settings = new Hashtable<String, String>();

	public void apply(String text) {
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				settings.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
			}
		}
	}
}
