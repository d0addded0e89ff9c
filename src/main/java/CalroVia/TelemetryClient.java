package CalroVia;

/**
 * The provider's usage telemetry. This build sends nothing: the one instance (LicenseManager)
 * has nothing to report to and no member that the connector calls.
 */
public class TelemetryClient {
}
