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

	/// Who makes the request: the user (or token) it runs as, once known.
	public String currentUser;
	/// The query of the request ("a=1&b=2"), or null.
	public String queryString;
	/// The part of the path before the resource (where the host serves its scripts).
	public String basePath = "";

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

	/// A copy of the request (null for null).
	///
	public static RequestSpec copy(RequestSpec request) {
		if (request == null) return null;
		RequestSpec copy = new RequestSpec(request.method, request.path, request.headers);
		copy.currentUser = request.currentUser;
		copy.queryString = request.queryString;
		copy.basePath = request.basePath;
		return copy;
	}

	/// The path with its query, if any.
	///
	public String getFullPath() {
		return queryString == null ? path : path + "?" + queryString;
	}

	public String getBasePath() {
		return basePath;
	}

	/// A parameter of the request: the header of that name, else the query parameter, else the
	/// cookie; null if none.
	///
	public String getParam(String name) {
		if (getHeader(name) != null) return getHeader(name);
		for (String pair : queryString == null ? new String[0] : queryString.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && java.net.URLDecoder.decode(pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8).equals(name)) {
				return java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
			}
		}
		for (String cookie : getHeader("Cookie") == null ? new String[0] : getHeader("Cookie").split(";")) {
			int eq = cookie.indexOf('=');
			if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) return cookie.substring(eq + 1).trim();
		}
		return null;
	}

	/// The value of a "name=value" segment of the path, or null.
	///
	public String getPathParam(String name) {
		for (String segment : path == null ? new String[0] : path.split("/")) {
			if (segment.startsWith(name + "=")) return segment.substring(name.length() + 1);
		}
		return null;
	}

	/// The user of the request's Basic Authorization header, or null.
	///
	public String getRemoteUser() {
		String authorization = getHeader("Authorization");
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) return null;
		String credentials = ResourceUtils.decodeBase64(authorization.substring(6));
		return credentials.indexOf(':') < 0 ? credentials : credentials.substring(0, credentials.indexOf(':'));
	}

	/// The value of the header, or null.
	///
	public String getHeader(String name) {
		return headers.get(name.toLowerCase());
	}
}
