package CalroVia;

/**
 * The root type of the transport's measurements (RttStats).
 */
public interface MetricSource {
}
