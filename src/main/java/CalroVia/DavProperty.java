package CalroVia;

/**
 * A named property inside a namespace. The shorter constructors use the namespace "DAV:", priority
 * 0 and empty strings for the other fields.
 */
public class DavProperty extends BaseValue
{

	private String name;
	private String namespace;
	private int priority;

	private String type;
	private String description;
	private String text;

	/**
	 * Constructor
	 */
	public DavProperty()
	{
		// Empty strings rather than nulls. Callers of the short constructors never see a null
		// field unless they set one.
		this("DAV:", "", 0, "", "", "");
	}

	/**
	 * Constructor
	 * @param name
	 */
	public DavProperty(String name)
	{
		this("DAV:", name, 0, "", "", "");
	}

	/**
	 * Constructor
	 * 
	 * @param namespace
	 * @param name
	 * @param priority
	 * @param type
	 * @param description
	 * @param text
	 */
	public DavProperty(String namespace, String name, int priority, String type, String description,
			String text)
	{
		// Arguments are stored as given with no null or range checks. Priority can be any int.
		this.namespace = namespace;
		this.name = name;
		this.priority = priority;
		this.type = type;
		this.description = description;
		this.text = text;
	}

	/**
	 * @return the text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the namespace
	 */
	public String getNamespace()
	{
		return namespace;
	}

	/**
	 * @return the priority
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param namespace the namespace to set
	 */
	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Override the clone method to support cloning the value
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Every field is a String or an int. Strings cannot change, so a field-by-field copy needs
		// no deeper copying.
		return super.clone();
	}

}
