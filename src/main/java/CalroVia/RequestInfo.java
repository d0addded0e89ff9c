package CalroVia;

/**
 * The request a connector host is serving on a thread (see RequestHolder).
 */
public class RequestInfo {

	private final RequestSpec request;
	private int status = 200;
	private String statusDescription = "OK";

	public RequestInfo(RequestSpec request) {
		this.request = request;
	}

	public RequestSpec getRequest() {
		return request;
	}

	/// The user the request signed in as (its Basic Authorization header's), or null.
	///
	public String getUserName() {
		return request.getRemoteUser();
	}

	/// Whether the signed-in user has the role: the host lists the user's roles in the request's
	/// Roles header (comma-separated).
	///
	public boolean hasRole(String role) {
		String roles = request.getHeader("Roles");
		return roles != null && StringUtils.containsAny(role, StringUtils.splitTokens(roles, true, new char[0], true, false));
	}

	/// Sets the status of the response to the request (e.g. 401 Unauthorized).
	///
	public void setStatus(int code, String description) {
		this.status = code;
		this.statusDescription = description;
	}
}
