package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base for all result writers. The constructor calls the abstract configure() and start() methods.
 * These overrides run before the subclass's own field initialisers and constructor body, so they
 * must not rely on subclass fields.
 */
public abstract class ResultWriter
{
	/**
	 * OperationSettings
	 */
	public DataConnection settings;

	/**
	 * Context
	 */
	public RuntimeContext context;

	/**
	 * aggregate name mappings
	 */
	public Hashtable aggregateNames = new Hashtable();

	/**
	 * element name mappings
	 */
	public Hashtable elementNames = new Hashtable();

	/**
	 * delimited data mappings
	 */
	public Hashtable delimitedNames = new Hashtable();

	/**
	 * parent only repeater elements
	 */
	public ArrayList<String> repeatElementPaths = new ArrayList<>();

	/**
	 * the column that tells each row the name of its repeat element (RepeatElementName), or null
	 */
	public String repeatElementName;

	/**
	 * multi-layer repeating elements
	 */
	public ArrayList<String> subRepeatElements = new ArrayList<>();

	/**
	 * XML depth
	 */
	protected int level;

	/**
	 * Default constructor when OperationSettings is not passed
	 */
	public ResultWriter()
	{
	}

	/**
	 * Constructor with OperationSettings reference
	 * @param settings OperationSettings
	 * @throws ServiceException 
	 */
	public ResultWriter(DataConnection settings) throws ServiceException
	{
		// Configures and then starts the writer immediately.
		this(settings, true);
	}

	/**
	 * Constructor with OperationSettings reference option to automatically start
	 * @param settings OperationSettings
	 * @param autoStart option flag to automatically start
	 * @throws ServiceException 
	 */
	public ResultWriter(DataConnection settings, boolean autoStart) throws ServiceException
	{
		// Keep the settings object and configure the local settings
		this.settings = settings;

		// Invoke the configure override for the specific local settings
		configure(settings);

		// With autoStart false, the caller must call start() before writing.
		if (autoStart)
		{
			start();
		}
	}

	/**
	 * Initialize the context
	 * @throws ServiceException 
	 */
	public void createContext() throws ServiceException
	{
		// Create the runtime context for the resulting grid
		context = new RuntimeContext(settings);
	}

	/**
	 * Write stream of characters
	 * @param szText
	 */
	public abstract void writeText(String szText);

	/**
	 * Allow the writer to configure local settings
	 * @param settings
	 * @throws ServiceException 
	 */
	public abstract void configure(DataConnection settings) throws ServiceException;

	/**
	 * Write a value to the writer
	 * @param value
	 */
	public abstract void writeValue(Object value);

	/**
	 * Initialize / Start
	 * @throws ServiceException 
	 */
	public abstract void start() throws ServiceException;

	/**
	 * Write characters to the writers stream
	 * @param bytes
	 * @param offset
	 * @param length
	 * @throws Exception 
	 */
	public abstract void writeChars(char[] bytes, int offset, int length) throws Exception;

	/**
	 * Flush / Finish
	 * @throws ServiceException 
	 */
	public abstract void finish() throws ServiceException;

	/**
	 * Return the ResultWriter format based on the writer type
	 * @return ResultFormat
	 */
	public ResultFormat getFormat()
	{
		// The first matching test wins, so a writer class must be tested before any class it
		// extends. XmlResponseParser reports JSON because create() builds it for
		// ResultFormat.JSON.
		if (this instanceof XmlResponseParser)
		{
			return ResultFormat.JSON;
		}
		else if (this instanceof JsonStreamAggregatesWriter)
		{
			return ResultFormat.JSON_STREAM_AGGREGATES;
		}
		else if (this instanceof JsonStreamIndexedWriter)
		{
			return ResultFormat.JSON_STREAM_INDEXED;
		}
		else if (this instanceof JsonStreamWriter)
		{
			return ResultFormat.JSON_STREAM;
		}
		else if (this instanceof XmlWriter)
		{
			return ResultFormat.XML;
		}
		else if (this instanceof XmlStreamAggregatesWriter)
		{
			return ResultFormat.XML_STREAM_AGGREGATES;
		}
		else if (this instanceof XmlStreamFlattenWriter)
		{
			return ResultFormat.XML_STREAM_FLATTEN;
		}
		else if (this instanceof XmlStreamIndexedWriter)
		{
			return ResultFormat.XML_STREAM_INDEXED;
		}
		else if (this instanceof XmlStreamWriter)
		{
			return ResultFormat.XML_STREAM;
		}
		else if (this instanceof FileResultWriter)
		{
			return ResultFormat.FILEWRITER;
		}
		else if (this instanceof CsvWriter)
		{
			return ResultFormat.CSV;
		}
		else
		{
			return ResultFormat.RAW;
		}
	}

	/**
	 * Return the ResultWriter MimeType; none by default.
	 * @return String
	 */
	public String getMimeType()
	{
		// null means no MIME type. Subclasses that have one override this.
		return null;
	}

	/**
	 * Obtain the current writer nest level
	 * @return level
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * Load OperationSettings
	 * @throws ServiceException 
	 */
	public void loadSettings(DataConnection settings) throws ServiceException
	{
		// An "OpSettings" property takes precedence over the per-row inputs. Its mappings are
		// added to what is already loaded: tables replace equal keys, while the lists gain
		// duplicates if this runs twice.
		OperationSettings opsettings = (OperationSettings) settings.getProperty("OpSettings");

		if (opsettings == null)
		{
			loadDefaults(settings);
		}
		else
		{
			aggregateNames.putAll(opsettings.getAggregateNames());
			elementNames.putAll(opsettings.getElementNames());
			repeatElementPaths.addAll(opsettings.getRepeatElementPaths());
			subRepeatElements.addAll(opsettings.getSubRepeatElements());
			delimitedNames.putAll(opsettings.getDelimitedNames());
		}
	}

	/**
	 * Force Creation method for public non abstract classes to access the ResultWriter hierarchy
	 * @param format
	 * @param settings
	 * @return ResultWriter
	 * @throws ServiceException 
	 */
	public static ResultWriter create(ResultFormat format, DataConnection settings) throws ServiceException
	{
		ResultWriter writer;

		// Any format not tested here, including null, produces a RawWriter.
		if (format == ResultFormat.JSON)
		{
			writer = new XmlResponseParser(settings);
		}
		else if (format == ResultFormat.JSON_STREAM)
		{
			writer = new JsonStreamWriter(settings);
		}
		else if (format == ResultFormat.JSON_STREAM_AGGREGATES)
		{
			writer = new JsonStreamAggregatesWriter(settings);
		}
		else if (format == ResultFormat.JSON_STREAM_INDEXED)
		{
			writer = new JsonStreamIndexedWriter(settings);
		}
		else if (format == ResultFormat.JSON_STREAM_FLATTEN)
		{
			writer = new JsonStreamFlattenWriter(settings);
		}
		else if (format == ResultFormat.XML)
		{
			writer = new XmlWriter(settings);
		}
		else if (format == ResultFormat.XML_STREAM_AGGREGATES)
		{
			writer = new XmlStreamAggregatesWriter(settings);
		}
		else if (format == ResultFormat.XML_STREAM)
		{
			writer = new XmlStreamWriter(settings);
		}
		else if (format == ResultFormat.XML_STREAM_INDEXED)
		{
			writer = new XmlStreamIndexedWriter(settings);
		}
		else if (format == ResultFormat.XML_STREAM_FLATTEN)
		{
			writer = new XmlStreamFlattenWriter(settings);
		}
		else if (format == ResultFormat.FILEWRITER)
		{
			String filepath = settings.getInputValue("filepath");
			boolean bAppend = StringUtils.toBoolean(settings.getInputValue("append"), true);
			writer = new FileResultWriter(settings, filepath, bAppend);
		}
		else if (format == ResultFormat.CSV)
		{
			writer = new CsvWriter(settings, null);
		}
		else // ResultFormat.RAW
		{
			writer = new RawWriter(settings);
		}

		return writer;
	}

	/**
	 * Load writer with default mappings 
	 * @param settings
	 * @throws ServiceException 
	 */
	public void loadDefaults(DataConnection settings) throws ServiceException
	{
		// Each path is paired with the name in the same row. The row count comes from the name
		// column, so the path column needs at least as many rows. When paths repeat, the later row
		// replaces the earlier mapping.
		String aggregatepath;
		String aggregatename;
		String elementpath;
		String elementname;
		String delimitedpath;
		String delimitedname;
		String xpath;
		String subrepeat;

		int i;

		for (i = 0; i < settings.getRowCount("aggregatename"); i++)
		{
			aggregatepath = settings.getInputValueAt("aggregatepath", i);
			aggregatename = settings.getInputValueAt("aggregatename", i);
			aggregateNames.put(aggregatepath, aggregatename);
		}

		for (i = 0; i < settings.getRowCount("elementname"); i++)
		{
			elementpath = settings.getInputValueAt("elementpath", i);
			elementname = settings.getInputValueAt("elementname", i);
			elementNames.put(elementpath, elementname);
		}

		for (i = 0; i < settings.getRowCount("repeatelementxpath"); i++)
		{
			xpath = settings.getInputValueAt("repeatelementxpath", i);
			repeatElementPaths.add(xpath);
		}

		for (i = 0; i < settings.getRowCount("subrepeatelement"); i++)
		{
			subrepeat = settings.getInputValueAt("subrepeatelement", i);
			subRepeatElements.add(subrepeat);
		}

		for (i = 0; i < settings.getRowCount("delimitedname"); i++)
		{
			delimitedpath = settings.getInputValueAt("delimitedpath", i);
			delimitedname = settings.getInputValueAt("delimitedname", i);
			delimitedNames.put(delimitedpath, delimitedname);
		}
	}

	/**
	 * The context the rows are pushed into, created on first use
	 * @return RuntimeContext
	 * @throws ServiceException 
	 */
	protected RuntimeContext openContext() throws ServiceException
	{
		// Created only once. createContext() replaces any existing context, so code that needs the
		// same context should come through here.
		if (context == null)
		{
			createContext();
		}
		return context;
	}
}
