package CalroVia;

/**
 * The request a connector host is serving on a thread (see RequestHolder).
 */
public class RequestInfo {

	private final RequestSpec request;

	public RequestInfo(RequestSpec request) {
		this.request = request;
	}

	public RequestSpec getRequest() {
		return request;
	}
}
