/*
 * Marker interface that adds nothing to BaseHandler2 and only names the type.
 */
package CalroVia;

public interface ExtendedHandler extends BaseHandler2 {
    
}
