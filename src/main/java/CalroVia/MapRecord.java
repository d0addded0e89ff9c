package CalroVia;

import java.util.HashMap;
import java.util.Vector;

/**
 * The record (item) of the engine: an ordered set of named attributes, where the names
 * are case-insensitive (unless set otherwise) and each name may hold several values.
 * The first values are kept in one vector, so #getValues() is a live view of them.
 */
public class MapRecord implements ChoiceRecord {

    private Vector<String> names = new Vector<String>();
    private Vector<String> values = new Vector<String>();
    private Vector<Vector<String>> more = new Vector<Vector<String>>();
    private boolean caseSensitive = false;

    public MapRecord() {
    }

    private int indexOf(String name) {
        if (name == null) return -1;
        for (int i = 0; i < names.size(); i++) {
            if (caseSensitive ? names.get(i).equals(name) : names.get(i).equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    private int add(String name) {
        names.add(name);
        if (values.size() < names.size()) values.setSize(names.size());
        more.setSize(names.size());
        more.set(names.size() - 1, new Vector<String>());
        return names.size() - 1;
    }

    private Vector<String> list(int i) {
        Vector<String> res = new Vector<String>();
        res.add(i < values.size() ? values.get(i) : null);
        if (more.get(i) != null) res.addAll(more.get(i));
        return res;
    }

    private void store(int i, Vector<String> vals) {
        if (values.size() <= i) values.setSize(i + 1);
        values.set(i, vals.size() > 0 ? vals.get(0) : null);
        more.set(i, new Vector<String>(vals.size() > 1 ? vals.subList(1, vals.size()) : new Vector<String>()));
    }

    @Override
    public String getValue(String name) {
        int i = indexOf(name);
        return i < 0 || i >= values.size() ? null : values.get(i);
    }

    @Override
    public void setValue(String name, String value) throws ServiceException {
        int i = indexOf(name);
        if (i < 0) i = add(name);
        Vector<String> vals = new Vector<String>();
        vals.add(value);
        store(i, vals);
    }

    @Override
    public String getFirstValue(String name) throws ServiceException {
        return getValueAt(name, 0);
    }

    @Override
    public String getValueAt(String name, int index) throws ServiceException {
        int i = indexOf(name);
        if (i < 0) return null;
        Vector<String> vals = list(i);
        return index >= 0 && index < vals.size() ? vals.get(index) : null;
    }

    @Override
    public int countValues(String name) throws ServiceException {
        int i = indexOf(name);
        return i < 0 ? 0 : list(i).size();
    }

    @Override
    public String[] getNames() {
        return names.toArray(new String[0]);
    }

    @Override
    public String[] listNames(String prefix) {
        Vector<String> res = new Vector<String>();
        for (String name : names) {
            if (prefix == null || name.toLowerCase().startsWith(prefix.toLowerCase())) res.add(name);
        }
        return res.toArray(new String[0]);
    }

    /// Same as #setValueAt(name, value, 0).
    ///
    @Override
    public void addValue(String name, String value) throws ServiceException {
        setValueAt(name, value, 0);
    }

    @Override
    public void appendValue(String name, String value) throws ServiceException {
        setValueAt(name, value, countValues(name));
    }

    /// Sets the value at the index, or appends it when the index is past the last value.
    ///
    @Override
    public void setValueAt(String name, String value, int index) throws ServiceException {
        int i = indexOf(name);
        if (i < 0) {
            i = add(name);
            if (values.size() <= i) values.setSize(i + 1);
            values.set(i, value);
            return;
        }
        Vector<String> vals = list(i);
        if (index > -1 && index < vals.size()) vals.set(index, value);
        else vals.add(value);
        store(i, vals);
    }

    /// Sets the first value of the attribute at the position.
    ///
    @Override
    public void setIndexedValue(int index, String value) throws ServiceException {
        if (index < 0 || index >= names.size()) throw new ServiceException("record", "Index " + index + " is out of range.");
        values.set(index, value);
    }

    /// Inserts a value before the occurrence of the attribute at the position.
    ///
    @Override
    public void insertValue(int index, String value, int occurrence) throws ServiceException {
        if (index < 0 || index >= names.size()) throw new ServiceException("record", "Index " + index + " is out of range.");
        Vector<String> vals = list(index);
        vals.add(Math.max(0, Math.min(occurrence, vals.size())), value);
        store(index, vals);
    }

    /// Removes the attribute.
    ///
    @Override
    public void clearValues(String name) throws ServiceException {
        int i = indexOf(name);
        if (i < 0) return;
        names.remove(i);
        if (i < values.size()) values.remove(i);
        more.remove(i);
    }

    /// Replaces the attributes with a copy of the attributes of another record.
    ///
    @Override
    public void copyFrom(ChoiceRecord collection) throws ServiceException {
        if (collection == this) return;
        names.clear();
        values.clear();
        more.clear();
        if (collection == null) return;
        for (String name : collection.getNames()) {
            int n = collection.countValues(name);
            if (n == 0) setValue(name, null);
            for (int j = 0; j < n; j++) appendValue(name, collection.getValueAt(name, j));
        }
    }

    @Override
    public void setCaseSensitive(boolean b) {
        caseSensitive = b;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /// The values of each name (a Vector of strings per name).
    ///
    @Override
    public HashMap getAllValues() throws ServiceException {
        HashMap<String, Vector<String>> res = new HashMap<String, Vector<String>>();
        for (int i = 0; i < names.size(); i++) res.put(names.get(i), list(i));
        return res;
    }

    /// Sets each name to its value (a string or a Vector of strings).
    ///
    @Override
    public void setAllValues(HashMap values) throws ServiceException {
        for (Object key : values.keySet()) {
            Object v = values.get(key);
            if (v instanceof Vector) setValues((String) key, (Vector) v);
            else setValue((String) key, v == null ? null : v.toString());
        }
    }

    /// The attributes as {name, value} pairs, one per value, in order.
    ///
    @Override
    public Vector getAllEntries() throws ServiceException {
        Vector<String[]> res = new Vector<String[]>();
        for (int i = 0; i < names.size(); i++) {
            for (String v : list(i)) res.add(new String[] { names.get(i), v });
        }
        return res;
    }

    /// Appends {name, value} pairs.
    ///
    @Override
    public void setEntries(Vector values) throws ServiceException {
        for (Object o : values) {
            String[] pair = (String[]) o;
            appendValue(pair[0], pair[1]);
        }
    }

    /// Sets the values of the name; null removes the name.
    ///
    @Override
    public void setValues(String name, Vector values) throws ServiceException {
        if (values == null) {
            clearValues(name);
            return;
        }
        int i = indexOf(name);
        if (i < 0) i = add(name);
        Vector<String> vals = new Vector<String>();
        for (Object o : values) vals.add(o == null ? null : o.toString());
        store(i, vals);
    }

    @Override
    public int getValueCount(String name) throws ServiceException {
        return countValues(name);
    }

    @Override
    public String getNameAt(int index) throws ServiceException {
        return names.get(index);
    }

    @Override
    public String getNamedValue(int index, int position) throws ServiceException {
        Vector<String> vals = list(index);
        return position >= 0 && position < vals.size() ? vals.get(position) : null;
    }

    @Override
    public int getValueCountAt(int index) throws ServiceException {
        return list(index).size();
    }

    /// The first values, in the order of #getNames(): a live view, so setting an element
    /// sets the attribute.
    ///
    @Override
    public Vector getValues() {
        return values;
    }
}
