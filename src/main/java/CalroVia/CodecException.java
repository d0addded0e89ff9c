package CalroVia;

/**
 * Unchecked error of the codecs, streams and file transfers, with a numeric code.
 */
public class CodecException extends RuntimeException {
    private final int code;

    public static String describe(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    public CodecException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodecException(String message) {
        this(CoreException.UNKNOWN_CODE, message);
    }

    public CodecException(Throwable cause) {
        super(describe(cause), cause);
        this.code = cause instanceof CodecException ? ((CodecException) cause).getCode() : CoreException.UNKNOWN_CODE;
    }

    public int getCode() {
        return code;
    }
}
