package CalroVia;

/**
 * The provider's licence. No licence is installed with this build and none is made by it, so
 * there is no licence to describe and no serial number: every check of the licence fails.
 */
public class LicenseManager {
	private static final TelemetryClient telemetry = new TelemetryClient();

	public static String getLicenseDesc() {
		return "No license installed.";
	}

	/**
	 * The serial number of the installed licence; the arrays, when given, receive whether it is a trial,
	 * whether it has expired and the days it has left.
	 */
	public static String getSerialNumber(boolean[] isTrial, boolean[] isExpired, int[] daysLeft) throws ServiceException {
		throw new ServiceException("LicenseManager", "No license installed.");
	}

	public static TelemetryClient getTelemetryInstance() {
		return telemetry;
	}
}
