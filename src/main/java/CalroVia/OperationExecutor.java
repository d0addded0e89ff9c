package CalroVia;

/**
 * What runs the operations of a connector host (ConnectorRegistry.getExecutor).
 */
public interface OperationExecutor {
}
