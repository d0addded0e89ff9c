package CalroVia;

import java.util.Hashtable;

/**
 * The daemon's log of its connections (ConnectionEventLogger writes the transport's events to it):
 * the messages go to the daemon's Logger2, errors at level 1 and the rest at level 2; and it keeps
 * the time of each open connection's last activity, which the inactivity timeout reads.
 */
class ConnectionLog {
	private final Logger2 logger;
	private final Hashtable<String, Long> lastActivity = new Hashtable<String, Long>();

	public ConnectionLog(Logger2 logger) {
		this.logger = logger;
	}

	/** A connection is busy (not idle: its activity time is now) or closed (idle: it is forgotten). */
	public void setIdle(String connectionId, boolean idle) {
		if (idle) {
			this.lastActivity.remove(connectionId);
		} else {
			this.lastActivity.put(connectionId, System.currentTimeMillis());
		}
	}

	/** The milliseconds since the connection's last activity; -1 for a connection not open. */
	public long getIdleTime(String connectionId) {
		Long time = this.lastActivity.get(connectionId);
		return time == null ? -1 : System.currentTimeMillis() - time;
	}

	/** The number of open connections. */
	public int getCount() {
		return this.lastActivity.size();
	}

	public void info(String connectionId, int code, String pattern, String[] args) {
		this.logger.log(2, "Connection", pattern, (Object[]) args);
	}

	public void error(String connectionId, int code, String pattern, String[] args) {
		this.logger.log(1, "Connection", pattern + (code != 0 ? " [" + code + "]" : ""), (Object[]) args);
	}

	public void debug(String message) {
		this.logger.log(2, "Connection", "{0}", message);
	}
}
