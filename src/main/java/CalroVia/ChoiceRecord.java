package CalroVia;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The record (item) of the engine: an ordered set of named attributes,
 * where each name may hold several values. MultiValueStore is one kind.
 */
public interface ChoiceRecord {

    public String getValue(String name);
    public void setValue(String name, String value) throws ServiceException;
    public String getFirstValue(String name) throws ServiceException;
    public String getValueAt(String name, int index) throws ServiceException;
    public int countValues(String name) throws ServiceException;
    public String[] getNames();
    public String[] listNames(String prefix);
    public void addValue(String name, String value) throws ServiceException;
    public void appendValue(String name, String value) throws ServiceException;
    public void setValueAt(String name, String value, int index) throws ServiceException;
    public void setIndexedValue(int index, String value) throws ServiceException;
    public void insertValue(int index, String value, int occurrence) throws ServiceException;
    public void clearValues(String name) throws ServiceException;
    public void copyFrom(ChoiceRecord collection) throws ServiceException;
    public void setCaseSensitive(boolean b);
    public boolean isReadOnly();
    public HashMap getAllValues() throws ServiceException;
    public void setAllValues(HashMap values) throws ServiceException;
    public Vector getAllEntries() throws ServiceException;
    public void setEntries(Vector values) throws ServiceException;
    public void setValues(String name, Vector values) throws ServiceException;
    public int getValueCount(String name) throws ServiceException;
    public String getNameAt(int index) throws ServiceException;
    public String getNamedValue(int index, int position) throws ServiceException;
    public int getValueCountAt(int index) throws ServiceException;

    /// The names that match a pattern where '*' stands for any text (case-insensitive).
    ///
    public default String[] findNames(String pattern) {
        Pattern p = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        Vector<String> res = new Vector<String>();
        for (String name : getNames()) {
            if (p.matcher(name).matches()) {
                res.add(name);
            }
        }
        return res.toArray(new String[0]);
    }

    /// The values of the names, in the order of #getNames().
    ///
    public default Vector getValues() {
        Vector<String> res = new Vector<String>();
        for (String name : getNames()) {
            res.add(getValue(name));
        }
        return res;
    }

    /// The position of each name (lower case) in #getNames() and #getValues().
    ///
    public default HashMap getIndexMap() {
        HashMap<String, Integer> res = new HashMap<String, Integer>();
        String[] names = getNames();
        for (int i = 0; i < names.length; i++) {
            res.put(names[i].toLowerCase(), i);
        }
        return res;
    }
}
