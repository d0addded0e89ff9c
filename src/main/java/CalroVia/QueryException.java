package CalroVia;

/**
 * A ServiceException raised while a query or request runs.
 */
public class QueryException extends ServiceException {

    public QueryException(String location, String message) {
        super(location, message);
    }

    public QueryException(String location, String message, Throwable cause) {
        super(location, message, cause);
    }
}
