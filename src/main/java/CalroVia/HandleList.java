/*
 * Typed view over ObjectList whose getEntry casts the inherited item at the given index to
 * HandleItem.
 */
package CalroVia;

class HandleList
	extends ObjectList
{
	public HandleItem getEntry(int idx)
	{
	  return (HandleItem) items.get(idx);
	}
}
