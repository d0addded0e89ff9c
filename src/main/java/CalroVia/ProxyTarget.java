/*
 * Lets an object report whether it stands in for a given type and return the implementation behind
 * it.
 */
package CalroVia;

public interface ProxyTarget
{
    boolean isProxyFor(final Class<?> type);
    
     <T> T getImpl();
}
