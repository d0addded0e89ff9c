package CalroVia;

import java.util.Hashtable;
import java.util.Map;

/**
 * An HTTP request that a connector host serves: its method, the path of the resource it asks
 * for, and its headers (names case-insensitive).
 */
public class RequestSpec {

	private final String method;
	private final String path;
	private final Hashtable<String, String> headers = new Hashtable<String, String>();

	public RequestSpec(String method, String path, Map<String, String> headers) {
		this.method = method;
		this.path = path;
		for (Map.Entry<String, String> header : headers.entrySet()) {
			this.headers.put(header.getKey().toLowerCase(), header.getValue());
		}
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	/// The value of the header, or null.
	///
	public String getHeader(String name) {
		return headers.get(name.toLowerCase());
	}
}
