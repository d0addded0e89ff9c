/*
 * Declares resolving one name to a string and listing names.
 */
package CalroVia;

public interface NameResolver {
    String resolve(String name);

    String[] names();
}
