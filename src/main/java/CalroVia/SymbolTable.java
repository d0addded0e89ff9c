/*
 * Holds parallel code and name arrays and a name-to-index table, stored as given by the caller
 * with no copying.
 */
package CalroVia;

import java.util.Hashtable;

public class SymbolTable {
	public final int[] codes;
	public final String[] names;
	public final Hashtable<String, Integer> indexByName;

	public SymbolTable(int[] c, String[] n, Hashtable<String, Integer> indexes) {
		this.codes = c;
		this.names = n;
		this.indexByName = indexes;
	}
}
