package CalroVia;

/**
 * An operation that can be stopped while it runs.
 */
public interface InterruptibleOperation {

	public void interrupt();
}
