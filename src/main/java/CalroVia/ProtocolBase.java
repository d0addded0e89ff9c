package CalroVia;

/**
 * The root type of the protocol handles.
 */
public interface ProtocolBase {
}
