/*
 * Holds a position (starting at -1), a label and a values array that starts empty.
 */
package CalroVia;

class ArgSpec {
	public int position = -1;

	public String label = "";

	public String[] values = new String[0];
}
