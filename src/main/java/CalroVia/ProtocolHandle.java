/*
 * Marker interface that adds no members to ProtocolBase.
 */
package CalroVia;

public interface ProtocolHandle extends ProtocolBase {
}
