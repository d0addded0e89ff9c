package CalroVia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Container class for grouping name/value pairs into a single element.
 */
class NamedValueGroup extends BaseValue {

    private String name;
    private String value;
    private Vector items;
    private Hashtable index;

    public NamedValueGroup() {
        this.name = "";
        this.value = "";
        this.items = new Vector();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ListItem getItem(int pos) {
        return (ListItem) this.items.get(pos);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    public void setIndex(Hashtable index) {
        this.index = index;
    }

    public IndexedItem lookup(String id) {
        return (IndexedItem) this.index.get(id);
    }

}
