/*
 * Callback contract for receiving status text, named flags, messages and progress reports.
 */
package CalroVia;

public interface StatusListener2 {
	public void reportStatus(int portion, String status);
	public void reportFlag(String name, boolean value);
	public void reportMessage(String message);
	public void reportProgress(long progress, int index, int status, boolean[] flags);
}
