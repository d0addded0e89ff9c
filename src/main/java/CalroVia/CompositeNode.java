/*
 * Groups SelectStatement children under one node; a visitor passes through it to each child in the
 * order they were added, and the node keeps no sort items of its own.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeNode extends SelectStatement {
    private List<SelectStatement> children = new ArrayList<>();

    protected CompositeNode() {
        super(null);
    }

    public void addChild(SelectStatement node) {
        children.add(node);
    }

    public List<SelectStatement> getChildren() {
        return children;
    }

    /**
     * Sort items are discarded: setting them does nothing and the getter returns a new empty list
     * on each call.
     */
    @Override
    public void setSortItems(ColumnList<SortItem> items) {
    }

    @Override
    public ColumnList<SortItem> getSortItems() {
        return new ColumnList<>();
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        for (SelectStatement child : children) {
            child.accept(visitor);
        }
    }
}
