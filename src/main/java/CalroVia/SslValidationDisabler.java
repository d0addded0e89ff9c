/*
 * Validation hook that rejects every connection it sees. It clears the result flag and logs an
 * error-level message each time it is asked. A single shared instance exists, and it always
 * reports itself as enabled.
 */
package CalroVia;

public class SslValidationDisabler implements SslValidationHook {
    public static final SslValidationDisabler INSTANCE;
    
    private SslValidationDisabler() {
    }
    
    @Override
    public void validateConnection(final Logger2 logger, final byte[] certificate, final Object context, final boolean[] result) {
        // Writes only the first element of the array; callers must pass at least one slot.
        result[0] = false;
        logger.log(1, LogCategory.SSL, "Cannot validate SSL connection due to configuration error. See the log for details.");
    }
    
    @Override
    public boolean isEnabled() {
        return true;
    }
    
    static {
        INSTANCE = new SslValidationDisabler();
    }
}
