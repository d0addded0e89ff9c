package CalroVia;

/**
 * The events of the daemon's transport (its TCP listener and the connections it accepts).
 */
interface TransportListener {
	void onConnect(String connectionId, int code, String description);

	void onDisconnect(String connectionId, int code, String description);

	void onError(String connectionId, int code, String description);

	void onCertificate(String connectionId, byte[] encoded, String subject, String issuer, String status, boolean[] accept);

	/** A client asks to connect; accept[0] set to false refuses it. */
	void onIncomingRequest(String host, int port, boolean[] accept);

	void onData(String connectionId, byte[] data, int offset, int length);

	void onSend(String connectionId, byte[] data, int offset, int length);

	void onStatus(String httpVersion, int statusCode, String description, String connectionId);

	void onMessage(Object connectionId, String message);
}
