package CalroVia;

/**
 * The operation executor of a connector host: over the host's transport.
 */
public class DefaultOperationExecutor implements OperationExecutor {

	private final OperationExecutor parent;
	private final Transport transport;

	/**
	 * @param parent the executor this one is nested in, or null
	 * @param transport the host's transport
	 */
	public DefaultOperationExecutor(OperationExecutor parent, Transport transport) {
		this.parent = parent;
		this.transport = transport;
	}
}
