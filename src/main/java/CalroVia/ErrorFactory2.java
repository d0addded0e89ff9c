package CalroVia;

/**
 * Creates the RetryableException of an ErrorInfo or of another exception, and tells how a request
 * that failed with one goes on.
 */
public class ErrorFactory2 {

    public static RetryableException wrapException(Exception cause, ErrorInfo info) {
        return new RetryableException(info, cause);
    }

    public static RetryableException create(ErrorInfo info) {
        return new RetryableException(info, null);
    }

    public static RetryableException create(ErrorInfo info, Throwable cause) {
        return new RetryableException(info, cause);
    }

    public static RetryableException create(Throwable cause) {
        return new RetryableException(new ErrorInfo(messageOf(cause)), cause);
    }

    /**
     * Gives the exception as a RetryableException: the same one if it is one already.
     *
     * @param cause The exception.
     * @return The exception ready to be thrown.
     */
    public static RetryableException wrap(Throwable cause) {
        if (cause instanceof RetryableException) {
            return (RetryableException) cause;
        }
        return create(cause);
    }

    /**
     * Creates an authentication error: the connection must be set up again before a retry.
     *
     * @param info The error.
     * @param cause The cause.
     * @return The exception ready to be thrown.
     */
    public static RetryableException wrapAuth(ErrorInfo info, Throwable cause) {
        RetryableException ex = new RetryableException(info, cause);
        ex.setReconnect(true);
        return ex;
    }

    /**
     * Gives the exception as it stands for the error: the same one if it is a RetryableException.
     *
     * @param ex The exception.
     * @param info The error.
     * @return The exception.
     */
    public static RetryableException fromException(Exception ex, ErrorInfo info) {
        if (ex instanceof RetryableException) {
            return (RetryableException) ex;
        }
        return new RetryableException(info, ex);
    }

    /**
     * Marks the exception: the connection must be set up again before a retry.
     */
    public static RetryableException toReconnectException(RetryableException ex) {
        ex.setReconnect(true);
        return ex;
    }

    public static void setRetryLimit(RetryableException ex, int retryLimit) {
        ex.setRetryLimit(retryLimit);
    }

    public static boolean requiresReconnect(Exception ex) {
        return ex instanceof RetryableException && ((RetryableException) ex).requiresReconnect();
    }

    public static boolean isRetryable(Exception ex) {
        return ex instanceof RetryableException && ((RetryableException) ex).getRetryLimit() > 0;
    }

    /**
     * Tells whether the server answered the request with an error.
     */
    public static boolean isServerFault(Exception ex) {
        return ex instanceof RetryableException
                && ((RetryableException) ex).getErrorInfo().getCategory() == ErrorCategory.HTTP;
    }

    /**
     * Tells whether the error only says that no record was found.
     */
    public static boolean isIgnorable(Exception ex) {
        return ex instanceof RetryableException
                && ((RetryableException) ex).getErrorInfo().getCode() == 262146;
    }

    /**
     * Gives the code of the error, or null when it has none.
     */
    public static String getStatusCode(Exception ex) {
        if (ex instanceof RetryableException) {
            int code = ((RetryableException) ex).getErrorInfo().getCode();
            if (code != CoreException.NO_ERROR_CODE) {
                return String.valueOf(code);
            }
        }
        return null;
    }

    private static String messageOf(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }
}
