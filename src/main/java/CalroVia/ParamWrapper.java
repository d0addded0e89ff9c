package CalroVia;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item as a record: what an operation run by ExecutableOperation gets as its input,
 * result and built-in attributes; every change goes to the wrapped item. It has the style of
 * the result ("" when none is set).
 */
public class ParamWrapper implements ChoiceRecord {

	private final ParamMap params;
	private String style = "";

	public ParamWrapper(ParamMap params) {
		this.params = params;
	}

	public ParamMap getParams() {
		return params;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	@Override
	public String getValue(String name) {
		return params.getValue(name);
	}

	@Override
	public void setValue(String name, String value) throws ServiceException {
		params.setValue(name, value);
	}

	@Override
	public String getFirstValue(String name) throws ServiceException {
		return params.getFirstValue(name);
	}

	@Override
	public String getValueAt(String name, int index) throws ServiceException {
		return params.getValueAt(name, index);
	}

	@Override
	public int countValues(String name) throws ServiceException {
		return params.countValues(name);
	}

	@Override
	public String[] getNames() {
		return params.getNames();
	}

	@Override
	public String[] listNames(String prefix) {
		return params.listNames(prefix);
	}

	@Override
	public void addValue(String name, String value) throws ServiceException {
		params.addValue(name, value);
	}

	@Override
	public void appendValue(String name, String value) throws ServiceException {
		params.appendValue(name, value);
	}

	@Override
	public void setValueAt(String name, String value, int index) throws ServiceException {
		params.setValueAt(name, value, index);
	}

	@Override
	public void setIndexedValue(int index, String value) throws ServiceException {
		params.setIndexedValue(index, value);
	}

	@Override
	public void insertValue(int index, String value, int occurrence) throws ServiceException {
		params.insertValue(index, value, occurrence);
	}

	@Override
	public void clearValues(String name) throws ServiceException {
		params.clearValues(name);
	}

	@Override
	public void copyFrom(ChoiceRecord collection) throws ServiceException {
		params.copyFrom(collection);
	}

	@Override
	public void setCaseSensitive(boolean b) {
		params.setCaseSensitive(b);
	}

	@Override
	public boolean isReadOnly() {
		return params.isReadOnly();
	}

	@Override
	public HashMap getAllValues() throws ServiceException {
		return params.getAllValues();
	}

	@Override
	public void setAllValues(HashMap values) throws ServiceException {
		params.setAllValues(values);
	}

	@Override
	public Vector getAllEntries() throws ServiceException {
		return params.getAllEntries();
	}

	@Override
	public void setEntries(Vector values) throws ServiceException {
		params.setEntries(values);
	}

	@Override
	public void setValues(String name, Vector values) throws ServiceException {
		params.setValues(name, values);
	}

	@Override
	public int getValueCount(String name) throws ServiceException {
		return params.getValueCount(name);
	}

	@Override
	public String getNameAt(int index) throws ServiceException {
		return params.getNameAt(index);
	}

	@Override
	public String getNamedValue(int index, int position) throws ServiceException {
		return params.getNamedValue(index, position);
	}

	@Override
	public int getValueCountAt(int index) throws ServiceException {
		return params.getValueCountAt(index);
	}

	@Override
	public Vector getValues() {
		return params.getValues();
	}
}
