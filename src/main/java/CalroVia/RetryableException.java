package CalroVia;

/**
 * The error built from an ErrorInfo; it tells whether the request that failed may be tried again
 * and whether the connection must be set up again first.
 */
public class RetryableException extends QueryException {
    private final ErrorInfo info;
    private int retryLimit = 0;
    private boolean reconnect = false;

    public RetryableException(ErrorInfo info, Throwable cause) {
        super(null, info.getMessage(), cause);
        this.info = info;
    }

    public ErrorInfo getErrorInfo() {
        return info;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public boolean requiresReconnect() {
        return reconnect;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    /**
     * Gives the error as a plain ServiceException.
     *
     * @param withCode Whether the message starts with the error code.
     * @return The exception ready to be thrown.
     */
    public ServiceException toServiceException(boolean withCode) {
        String message = withCode ? "[" + info.getCode() + "] " + getMessage() : getMessage();
        return new ServiceException(getLocation(), message, this);
    }
}
