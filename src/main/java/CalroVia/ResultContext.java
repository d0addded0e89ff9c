/*
 * Exposes a primary state, an error listener, items, items grouped by error kind, and properties.
 */
package CalroVia;

import java.util.Hashtable;
import java.util.List;

public interface ResultContext {
	public ResultState getPrimary();
	public ErrorListener getSecondary();
	public List<Object> getItems();
	public Hashtable<QueryErrorKind, List<Object>> getNamedItems();
	public Hashtable<Object, Object> getProperties();
}
