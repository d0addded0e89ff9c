/*
 * Passes completed-file notifications to the delegate and ignores status, progress and warning
 * events.
 */
package CalroVia;

/**
 * TransferEvents listener that forwards each completed file to the events
 * callback, unless the transfer session has been aborted.
 */
class FileTransferListener extends EventStreamBase implements TransferEvents
{
	private TransferSession session;

	public FileTransferListener(DelegateContext ctx)
	{
		super(ctx);
	}

	public void setSession(TransferSession s)
	{
		session = s;
	}

	@Override
	protected boolean hasListener()
	{
		// Reports a listener only while a session has been set and is not stopped.
		return session != null && !session.isStopped();
	}

	@Override
	public void onFileComplete(String uri, String fileName, String contentType,
		String encoding, int length, String payload, String method, String charset,
		long size, boolean timedOut)
	{
		if (delegate == null || session.aborted) return;

		// Reads the setting for the most recently added file; with three files in the session the
		// key is "NormalizedFileName[2]".
		String key = "NormalizedFileName[" + (session.getFiles().size() - 1) + "]";
		String query = session.getSetting(key);
		// The second argument is true only when length equals 1.
		delegate.dispatch(fileName, length == 1, size, charset, query);
	}

	@Override
	public void onStatus(String message, String direction, boolean success, String value, int code) { }
	@Override
	public void onProgress(String uri, int bytesTransferred, int totalBytes, String fileName, String method, boolean success) { }
	@Override
	public void onWarning(String uri, String error, String message, boolean ok, int code, int ftpReply) { }
}
