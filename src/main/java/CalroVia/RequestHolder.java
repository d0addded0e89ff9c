package CalroVia;

/**
 * The request that the current thread serves, if the host set one.
 */
public class RequestHolder {

	private static final ThreadLocal<RequestInfo> current = new ThreadLocal<RequestInfo>();

	/// The request of this thread, or null.
	///
	public static RequestInfo current() {
		return current.get();
	}
}
