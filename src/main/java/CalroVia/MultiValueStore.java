package CalroVia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A multi-value store is a store of name - value association
 * where the names are interpreted case-insensitively, and
 * where each name is associated with a set value strings.
 */
class MultiValueStore implements ChoiceRecord {
    /// The actual store.
    ///
    private Hashtable<String, Vector<String>> store;

    /// Constructor.
    ///
    public MultiValueStore() {
        // Keys are always stored lower-cased, and every lookup lower-cases the name the same way.
        store = new Hashtable<String, Vector<String>>();
    }

    /// <i>Not supported.</i>
    ///
    @Override
    public String getValue(String name) {
        //
        // We don't support the single-value retrieval.
        //
        return null;
    }

    /// <i>Not supported.</i>
    ///
    @Override
    public void setValue(String name, String value) throws ServiceException {
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    @Override
    public String getFirstValue(String name) throws ServiceException {
        return getValueAt(name, 0);
    }

    @Override
    public String getValueAt(String name, int index)
        throws ServiceException {
        // Returns "" when the name is absent or has no values. On a non-empty list, an index
        // outside 0..size-1 throws from Vector.get.
        String nam = name.toLowerCase();
        if (store.containsKey(nam)) {
            Vector<String> vals = store.get(nam);
            if ((vals != null) && (vals.size() > 0)) {
                return vals.get(index);
            }
        }

        return "";
    }

    @Override
    public int countValues(String name) throws ServiceException {
        Vector<String> vals = store.get(name.toLowerCase());
        // An absent name counts as 0 values.
        return vals == null ? 0 : vals.size();
    }

    @Override
    public String[] getNames() {
        return listNames("");
    }

    @Override
    public String[] listNames(String prefix) {
        Vector<String> res = new Vector<String>();
        // Names come back in Hashtable key order, which is unsorted.
        for (Enumeration<String> e = store.keys(); e.hasMoreElements();) {
            String nm = e.nextElement();
            // The prefix is lower-cased to match the stored keys; an empty prefix matches every
            // name.
            if (nm.startsWith(prefix.toLowerCase()))
                res.add(nm);
        }
        return res.toArray(new String[0]);
    }

    /// <i>Same as #setValueAt(name, value, 0).</i>
    ///
    @Override
    public void addValue(String name, String value)
        throws ServiceException {
        // Index 0 replaces the first value when one exists and appends otherwise; nothing is
        // inserted.
        setValueAt(name, value, 0);
    }

    /// <i>Same as #setValueAt(name, value, #countValues(name)).</i>
    ///
    @Override
    public void appendValue(String name, String value)
        throws ServiceException {
        // The index equals the size and so is never in range, which makes this always append.
        setValueAt(name, value, countValues(name));
    }

    @Override
    public void setValueAt(String name, String value, int index)
        throws ServiceException {
        String nam = name.toLowerCase();
        Vector vals = null;
        if (store.containsKey(nam)) {
            vals = store.get(nam);
        }

        // The first value for a new name creates its list.
        if (vals == null) {
            vals = new Vector();
            store.put(nam, vals);
        }

        // Any index outside 0..size-1, including negative ones, appends instead of failing; e.g.
        // index 5 on two values adds a third at index 2.
        if ((index > -1) && (index < vals.size())) {
            vals.set(index, value);
        }
        else {
            vals.add(value);
        }
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public void setIndexedValue(int index, String value)
        throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public void insertValue(int index, String value, int occurrence)
        throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    @Override
    public void clearValues(String name) throws ServiceException {
        // Drops every value for the name; countValues then returns 0.
        store.remove(name.toLowerCase());
    }

    @Override
    public void copyFrom(ChoiceRecord collection) throws ServiceException {
        // Clears first, so a null argument leaves this store empty; a non-MultiValueStore argument
        // throws ClassCastException after the clear.
        store.clear();

        MultiValueStore that = (MultiValueStore)collection;

        if (that != null) {
            for (Enumeration<String> e = that.store.keys(); e.hasMoreElements();) {
                String name = e.nextElement();
                Vector<String> vals = that.store.get(name);
                // Each value list is copied, so later changes to either store do not reach the
                // other. Names are already lower-cased and are copied as they are.
                Vector<String> copy = new Vector<String>(vals);
                store.put(name, copy);
            }
        }
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public void setCaseSensitive(boolean b) {
        //
        // We don't support this method; the call is ignored.
        //
        return;
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public boolean isReadOnly() {
        //
        // The storage is always read-write.
        //
        return false;
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public HashMap getAllValues() throws ServiceException {
        //
        // We don't support this method.
        //
        return null;
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public void setAllValues(HashMap values) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public Vector getAllEntries() throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public void setEntries(Vector values) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public void setValues(String name, Vector values) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public int getValueCount(String name) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public String getNameAt(int index) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public String getNamedValue(int index, int position)
        throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

    /// <i>Not Supported.</i>
    ///
    @Override
    public int getValueCountAt(int index) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
    }

	public String[] getNameArray() {
		return null;
	}

	public String[] getValueArray(String param) {
		return null;
	}

	public ChoiceRecord getSubStore(String namespace)
			throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
	}

	public ChoiceRecord getSubStoreAt(String namespace, int index)
			throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
	}

	public int getSubStoreCount(String namespace) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
	}

	public void setSubStore(String namespace, ChoiceRecord subStore)
			throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
	}

	public void setSubStoreAt(String namespace, ChoiceRecord subStore,
			int position) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
	}

	public void removeSubStore(String namespace) throws ServiceException {
        //
        // We don't support this method.
        //
        throw ErrorFactory2.create(new ErrorInfo("Not supported."));
	}
}
