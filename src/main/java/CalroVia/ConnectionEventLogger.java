/*
 * Turns transport events into entries on a ConnectionLog. Connect, disconnect, error, status and
 * message events become formatted log lines. Connect, data and send events mark the connection
 * busy, and disconnect marks it idle. Certificate events are ignored, and an incoming request
 * produces only a debug line.
 */
package CalroVia;

class ConnectionEventLogger implements TransportListener {
	private ConnectionLog logger;

	public ConnectionEventLogger(ConnectionLog logger) {
		this.logger = logger;
	}

	@Override
	public void onConnect(String connectionId, int code, String description) {
		this.logger.setIdle(connectionId, false);
		this.logger.info(connectionId, code, "[{0}] Connected ({1})", new String[]{connectionId, description});
	}

	@Override
	public void onDisconnect(String connectionId, int code, String description) {
		this.logger.setIdle(connectionId, true);
		this.logger.info(connectionId, code, "[{0}] Disconnected ({1})", new String[]{connectionId, description});
	}

	@Override
	public void onError(String connectionId, int code, String description) {
		this.logger.error(connectionId, code, "[{0}] Error ({1})", new String[]{connectionId, description});
	}

	/**
	 * Leaves the accept array untouched, so the certificate decision stays with whatever value the
	 * caller put there.
	 */
	@Override
	public void onCertificate(String connectionId, byte[] encoded, String subject, String issuer, String status, boolean[] accept) {
	}

	@Override
	public void onIncomingRequest(String host, int port, boolean[] accept) {
		// The port is concatenated into a string so the formatter receives text, e.g. 8080 is
		// passed as "8080".
		this.logger.debug(MessageFormatter.format("Incoming connection request from {0}:{1}.", new Object[]{host, "" + port}));
	}

	@Override
	public void onData(String connectionId, byte[] data, int offset, int length) {
		this.logger.setIdle(connectionId, false);
	}

	@Override
	public void onSend(String connectionId, byte[] data, int offset, int length) {
		this.logger.setIdle(connectionId, false);
	}

	@Override
	public void onStatus(String httpVersion, int statusCode, String description, String connectionId) {
		// The status code is used both as the entry code and as the first placeholder.
		this.logger.info(connectionId, statusCode, "statusCode {0}, {1}", new String[]{statusCode + "", description});
	}

	@Override
	public void onMessage(Object connectionId, String message) {
		// The id arrives as an Object and is cast to String, so a non-string id throws
		// ClassCastException.
		this.logger.info((String)connectionId, 0, "{0}", new String[]{message});
	}
}
