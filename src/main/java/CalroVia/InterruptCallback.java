package CalroVia;

import java.util.Vector;

/**
 * Keeps the interruptible operations that are running (the context property
 * "interruptcallback"), so that the caller can stop them.
 */
public class InterruptCallback {

	private final Vector<InterruptibleOperation> running = new Vector<InterruptibleOperation>();

	public void register(InterruptibleOperation op) {
		running.add(op);
	}

	public void unregister(InterruptibleOperation op) {
		running.remove(op);
	}

	/**
	 * Stops the running operations.
	 */
	public void interrupt() {
		for (InterruptibleOperation op : new Vector<InterruptibleOperation>(running)) {
			op.interrupt();
		}
	}
}
