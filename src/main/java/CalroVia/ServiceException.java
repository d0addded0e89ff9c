package CalroVia;

/**
 * The checked error of the engine: a message and the location (source, keyword or operation) it comes from.
 */
public class ServiceException extends Exception {
    private final String location;

    /**
     * Creates the exception.
     *
     * @param location Where the error comes from.
     * @param message The error message.
     */
    public ServiceException(String location, String message) {
        this(location, message, null);
    }

    /**
     * Creates the exception with its cause.
     *
     * @param location Where the error comes from.
     * @param message The error message.
     * @param cause The cause.
     */
    public ServiceException(String location, String message, Throwable cause) {
        super(message, cause);
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
