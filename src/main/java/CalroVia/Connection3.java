package CalroVia;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The context a script runs in: the operation registry, the named items (the input item
 * "_input" and the output items of rsb:call), the default item, the properties that the
 * operations get, where rsb:push sends items, and the line and keyword being run.
 */
public class Connection3 {

    public static final String INPUT_ITEM = "_input";
    public static final String NEXT_PAGE = "rows@next";

    /**
     * How the script's output is to be written.
     */
    public static class Output {
        public String format;
        public String formatOptions;
    }

    public final Output output = new Output();

    private final ExtensionRegistry registry;
    private final ExtensionLoader loader = new ExtensionLoader();
    private final Hashtable<String, ParamMap> items = new Hashtable<String, ParamMap>();
    private final Hashtable<String, Object> properties;
    private final Vector<Integer> lines = new Vector<Integer>();
    private String defaultItem = INPUT_ITEM;
    private RecordHandler sink;
    private String method;
    private int line;
    private int errorLine;
    private OutputStream templateStream;

    /**
     * @param registry the operations
     * @param method the method branch (rsb:script method="...") to run, or null for none
     * @param properties the properties of the operations' contexts
     * @param sink gets a copy of each item that rsb:push pushes
     */
    public Connection3(ExtensionRegistry registry, String method, Hashtable<String, Object> properties, RecordHandler sink) {
        this.registry = registry;
        this.method = method;
        this.properties = properties;
        this.sink = sink;
    }

    public ExtensionRegistry getRegistry() {
        return registry;
    }

    public AuthConfigurer findOperation(String name) throws ServiceException {
        return loader.loadOperation(name, this);
    }

    public Hashtable<String, Object> getProperties() {
        return properties;
    }

    public String getMethod() {
        return method;
    }

    /// The item with the name, made empty if there is none.
    ///
    public ParamMap getParamMap(String name) {
        ParamMap item = findItem(name);
        if (item == null) {
            item = new ParamMap();
            items.put(name.toLowerCase(), item);
        }
        return item;
    }

    /// The item with the name, or null.
    ///
    public ParamMap findItem(String name) {
        return items.get(name.toLowerCase());
    }

    /// Makes a copy of the record the item with the name.
    ///
    public void setItem(String name, ChoiceRecord record) throws ServiceException {
        ParamMap item = new ParamMap();
        item.copyFrom(record);
        items.put(name.toLowerCase(), item);
    }

    /// The items by (lower-case) name.
    ///
    public Hashtable<String, ParamMap> getParamTable() {
        return items;
    }

    public ParamMap getDefaultItem() {
        return getParamMap(defaultItem);
    }

    /// Makes the named item the default item.
    ///
    /// @return the name of the previous default item
    ///
    public String setDefaultItem(String name) {
        String previous = defaultItem;
        defaultItem = name;
        return previous;
    }

    /// The value of a reference: "item.attr" when the item exists, else the attribute of the
    /// default item.
    ///
    public String resolve(String reference) throws ServiceException {
        int dot = reference.indexOf('.');
        if (dot > 0 && findItem(reference.substring(0, dot)) != null) {
            return findItem(reference.substring(0, dot)).getValue(reference.substring(dot + 1));
        }
        return getDefaultItem().getValue(reference);
    }

    /// Sends a copy of the item where pushed items go.
    ///
    public void push(ChoiceRecord item) throws ServiceException {
        MapRecord copy = new MapRecord();
        copy.copyFrom(item);
        sink.handle(copy);
    }

    /// Runs an operation with the input item; each item the operation pushes goes to the handler.
    /// An operation that leaves "rows@next" (where its next page starts) in its output row
    /// without pushing it has more rows: it runs again, with that "rows@next" in its input,
    /// until it leaves none (or the same one again).
    ///
    public void runOperation(String name, ChoiceRecord input, RecordHandler rows) throws ServiceException {
        ServiceContext context = new ServiceContext(this, input, rows);
        findOperation(name).execute(context);
        String next = context.getColumnSchema().getValue(NEXT_PAGE);
        while (next != null && !next.equals(input.getValue(NEXT_PAGE))) {
            ParamMap page = new ParamMap();
            page.copyFrom(input);
            page.setValue(NEXT_PAGE, next);
            input = page;
            context = new ServiceContext(this, input, rows);
            findOperation(name).execute(context);
            next = context.getColumnSchema().getValue(NEXT_PAGE);
        }
    }

    /// Runs the statements of the node's children.
    ///
    public void executeChildren(ScriptNode node) throws ServiceException {
        for (ScriptNode child : new Vector<ScriptNode>(node.getChildren())) {
            if (child.statement != null) child.statement.execute(this);
        }
    }

    public void setLine(int line) {
        this.line = line;
    }

    /// A statement starts (at the line set last).
    ///
    public void enter(ScriptStatement statement) {
        lines.add(line);
    }

    /// A statement ends: the line is again the one of the statement around it.
    ///
    public void leave(ScriptStatement statement) {
        if (!lines.isEmpty()) lines.remove(lines.size() - 1);
        line = lines.isEmpty() ? 0 : lines.lastElement();
    }

    /// Keeps the line of the innermost statement that failed.
    ///
    public void onError(ScriptStatement statement, ServiceException ex) {
        if (errorLine == 0) errorLine = line;
    }

    /// The line of the innermost statement that failed, or 0.
    ///
    public int getErrorLine() {
        return errorLine;
    }

    /// Where the text the script writes goes.
    ///
    public OutputStream getTemplateStream() {
        return templateStream;
    }

    public void setTemplateStream(OutputStream stream) {
        templateStream = stream;
    }
}
