package CalroVia;

/**
 * A compiled script: what ExtensionLoader#loadCompiledScript makes of a registered class.
 */
public interface OperationEntry {
}
