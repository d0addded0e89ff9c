package CalroVia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named item of a script (e.g. "_input", an rsb:call's out item): a record with the XML
 * namespaces declared on it.
 */
public class ParamMap extends MapRecord {

    private Hashtable<String, String> namespaces = new Hashtable<String, String>();

    protected String name;

    public ParamMap() {
    }

    /// An item of that name (null: none) with the attributes of the record.
    ///
    public ParamMap(String name, ChoiceRecord values) throws ServiceException {
        this.name = name;
        copyFrom(values);
    }

    /// Names the item (null: no name).
    ///
    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    /// Sets the attributes of another item here (each replaces the values of its name).
    ///
    public void merge(ParamMap other) throws ServiceException {
        if (other == null) return;
        for (String name : other.getNames()) {
            Vector values = new Vector();
            for (int i = 0; i < other.countValues(name); i++) values.add(other.getValueAt(name, i));
            setValues(name, values);
        }
        namespaces.putAll(other.namespaces);
    }

    /// Removes the attributes whose names match the pattern ('*' for any text).
    ///
    public void remove(String pattern) throws ServiceException {
        for (String name : listKeys(pattern, true)) clearValues(name);
    }

    /// A new item with the attributes whose names match the pattern ('*' for any text).
    /// (An item has no parent items, so currentOnly makes no difference.)
    ///
    public ParamMap createChild(String pattern, boolean currentOnly) throws ServiceException {
        ParamMap child = new ParamMap();
        for (String name : listKeys(pattern, currentOnly)) {
            Vector values = new Vector();
            for (int i = 0; i < countValues(name); i++) values.add(getValueAt(name, i));
            child.setValues(name, values);
        }
        child.namespaces.putAll(namespaces);
        return child;
    }

    /// The names that match the pattern ('*' for any text, '?' for one character).
    ///
    public Vector<String> listKeys(String pattern, boolean currentOnly) {
        Vector<String> res = new Vector<String>();
        for (String name : getNames()) {
            if (WildcardMatcher.matches(name, pattern == null ? "*" : pattern)) res.add(name);
        }
        return res;
    }
}
