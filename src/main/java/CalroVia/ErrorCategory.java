package CalroVia;

/**
 * The part of the driver an error belongs to.
 */
public enum ErrorCategory {
    CORE,
    RSB,
    STMT,
    METADATA,
    OAUTH,
    HTTP,
    DATA_SOURCE,
    SQL
}
