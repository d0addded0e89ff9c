package CalroVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A list of metadata entries (e.g. the procedures of ProcedureMetadataList), found by index or
 * by name, ordered by compare and filtered by a JDBC search pattern.
 */
public abstract class MetadataList implements Comparator<Object>
{
	protected List<Object> items;

	protected MetadataList(Object[] items)
	{
		this.items = new ArrayList<Object>(Arrays.asList(items));
	}

	public int getCount()
	{
		return items.size();
	}

	protected Object getEntry(int index) throws ServiceException
	{
		if (index < 0 || index >= items.size())
		{
			failOnIndex(index);
		}
		return items.get(index);
	}

	protected Object findEntry(String name) throws ServiceException
	{
		for (Object item : items)
		{
			if (StringUtils.equalsIgnoreCase(getName(item), name))
			{
				return item;
			}
		}
		failOnName(name);
		return null;
	}

	protected int compareValues(String value, String other)
	{
		if (value == null || other == null)
		{
			return value == null ? (other == null ? 0 : -1) : 1;
		}
		return value.compareToIgnoreCase(other);
	}

	/**
	 * Whether the value of the entry's field matches the filter, a JDBC search pattern (% any
	 * text, _ one character, case-insensitive); a null filter matches everything.
	 */
	protected boolean matchesFilter(Object item, int fieldCode, String value, String filter)
	{
		return matchesPattern(filter, value);
	}

	static boolean matchesPattern(String filter, String value)
	{
		if (filter == null)
		{
			return true;
		}
		if (value == null)
		{
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : filter.toCharArray())
		{
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	public abstract String getProcedureColumn(int index, String columnName) throws ServiceException;

	public abstract String getProcedureColumn(String name, String columnName) throws ServiceException;

	public abstract String[] getColumnNames(int index, String catalog) throws ServiceException;

	public abstract String[] getColumnNames(String name) throws ServiceException;

	protected abstract String getFieldValue(Object object, String fieldName);

	protected abstract String getName(Object object);

	protected abstract void failOnIndex(int index) throws ServiceException;

	protected abstract void failOnName(String name) throws ServiceException;
}
