/*
 * Declares RttStats as a MetricSource that adds no members.
 */
package CalroVia;

public interface RttStats extends MetricSource {

}
