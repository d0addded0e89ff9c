/*
 * Callbacks for coded events and for per-agent messages, warnings, errors and closes.
 */
package CalroVia;

public interface EventListener
{
	public void onEvent(int code, String description);

	public void onMessage(String agentId, String message, int detail);

	public void onWarning(String agentId, String warning, int detail);

	public void onError(String agentId, String error);
	
	public void onClose(String agentId, String reason);
}
