/*
 * Buffers PacketNode items in its own list instead of passing them to the superclass. collect
 * merges the buffered nodes through a PacketCollector for the given layer count and hands the
 * single merged value to the superclass add.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

public class PacketList extends PacketCollection {
	private List<PacketNode> items = new ArrayList<PacketNode>();
	
	public void collect(int layers, PacketSource source) throws Exception {
		PacketCollector pc = new PacketCollector(source);
		PacketNode allcollected = pc.merge(
				items, layers);
		// The buffer is emptied after merging, so a second collect merges only nodes added since
		// the first.
		items.clear();
		
		super.add(allcollected.getValue());
	}

	@Override
	protected PacketCollection copy() {
		PacketList c = new PacketList();
		// Shallow copy: the new list holds the same node references as this one.
		for (PacketNode node : this.items)
			c.items.add(node);
		return c;
	}

	@Override
	protected void reset() {
		// Clears the buffered nodes and passes null to the superclass add.
		this.items.clear();
		super.add(null);
	}
	
	@Override
	public boolean isEmpty() {
		return items.size() == 0;
	}

	public PacketList() {
		super(null);
	}

	@Override
	public void add(Object item) {
		// Only PacketNode items are accepted; any other object fails the cast.
		items.add((PacketNode) item);
	}
}
