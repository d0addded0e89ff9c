package CalroVia;

/**
 * A ServiceException raised when a value does not read as the type asked for (BigDecimalParser).
 */
public class ValueParseException extends ServiceException {

    public ValueParseException(String message) {
        super("ValueParseException", message);
    }
}
