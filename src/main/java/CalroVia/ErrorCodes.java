package CalroVia;

/**
 * Creates the errors of the sign-in code from a message mask and an error code or location.
 */
public class ErrorCodes {

    public static ServiceException create(String location, String mask, Object[] args) {
        return MessageFormatter.createException(ErrorFactory.INSTANCE, location, mask, args);
    }

    public static RetryableException build(int code, String mask, Object[] args) {
        return ErrorFactory2.create(ErrorFactory.newErrorBuilder(mask, args).setCode(code).build());
    }
}
