/*
 * Package-private NamedSource subclass whose constructor only hands the name and source to its
 * parent.
 */
package CalroVia;

class NamedSourceWrapper extends NamedSource {
	public NamedSourceWrapper(String name, Source source) {
		super(name, source);
	}
}
