package CalroVia;

/**
 * An error of a query run by a script, that already tells where it happened.
 */
public class QueryScriptException extends ServiceException {

	public QueryScriptException(String location, String message, Throwable cause) {
		super(location, message, cause);
	}
}
