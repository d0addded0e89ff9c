package CalroVia;

/**
 * Decides whether a TLS server certificate is accepted: validateConnection sets result[0].
 */
public interface SslValidationHook {
    void validateConnection(Logger2 logger, byte[] certificate, Object context, boolean[] result);

    boolean isEnabled();
}
