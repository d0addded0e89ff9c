/*
 * Marker interface that adds nothing to BaseConfig and only names the type.
 */
package CalroVia;

public interface ExtendedConfig extends BaseConfig {
    
}
