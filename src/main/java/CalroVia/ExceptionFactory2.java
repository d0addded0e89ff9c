package CalroVia;

/**
 * Creates the errors of a category from a message mask or from another exception.
 */
public class ExceptionFactory2 {

    public static RetryableException create(ErrorCategory category, String mask, Object... args) {
        return ErrorFactory2.create(new ErrorInfo(category, MessageFormatter.format(mask, args)));
    }

    public static RetryableException create(Exception cause, ErrorCategory category) {
        return ErrorFactory2.create(new ErrorInfo(category, CoreException.messageOf(cause)), cause);
    }

    /**
     * Gives the exception as an error of the category: the same one if it is a RetryableException.
     */
    public static RetryableException wrap(Exception cause, ErrorCategory category) {
        if (cause instanceof RetryableException) {
            return (RetryableException) cause;
        }
        return create(cause, category);
    }
}
