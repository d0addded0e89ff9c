package CalroVia;

/**
 *  This class tracks a timeout within the interface functions.
 */
class Timeout {

	private long startTime = System.currentTimeMillis();
	private int timeoutSeconds;
		
	/**
	 *  Constructor.
	 *
     *   @param seconds	Timeout in seconds from right now.
	 */
	public Timeout(int seconds) {
		timeoutSeconds = seconds;
	}

	/**
	 *  Determine if the timeout has expired.
	 *
     *   @return		true if expired.
	 */
	public boolean isExpired() {
		if (timeoutSeconds == -1) {
			return false; // -1 timeout never expires.
		}
		else {
			// The limit is exclusive. Any negative value other than -1 expires at once. seconds *
			// 1000 is int arithmetic, so seconds must stay below 2147484.
			return ((System.currentTimeMillis() - startTime) > timeoutSeconds * 1000);
		}
	}

	/**
	 *  Determine if the given number of seconds has passed since creation.
	 *
     *   @param delta	timeout in seconds.
     *   @return		true if expired.
	 */
	public boolean isExpiredAfter(int delta) {
		if (delta == -1) {
			return false; // -1 timeout never expires.
		}
		else {
			// The same rules apply to delta: -1 never expires, and other negatives expire at once.
			return ((System.currentTimeMillis() - startTime) > delta * 1000);
		}
	}
}
