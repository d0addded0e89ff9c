package CalroVia;

import java.util.Hashtable;

/**
 * The defaults of a connector host's global settings (what holds when Settings has no value).
 */
public class Defaults {

	private static final Hashtable<String, String> values = new Hashtable<String, String>();

	static {
		values.put("use_native_java_caller", "false");
		values.put("platform", "Java");
		values.put("parse_querystring_for_post_request", "true");
	}

	/// The default of the setting, or null when it has none.
	///
	public static String get(String key) {
		return values.get(key);
	}
}
