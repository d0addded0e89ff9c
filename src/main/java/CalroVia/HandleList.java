package CalroVia;

class HandleList
	extends ItemList
{
	public HandleItem getEntry(int idx)
	{
	  return (HandleItem) items.get(idx);
	}
}
