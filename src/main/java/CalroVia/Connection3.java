package CalroVia;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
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

    /**
     * What the script is asked to do: action "info" makes the operations it calls write their
     * info instead of running. A connector host (ConnectorRegistry) sets the rest for the
     * request it runs: its settings name, proxy and SSL settings, base URL, serial number and
     * the id of the operation requested.
     */
    public static class Options {
        public String action;
        public String settingsName;
        public String proxyServer;
        public String proxyPort;
        public String proxyUser;
        public String proxyPassword;
        public String proxySsl;
        public String proxyAuthScheme;
        public String proxyAuto;
        public String[] sslEnabledProtocols;
        public String baseUrl;
        public String serialNumber;
        public String operationId;
    }

    public final Options options = new Options();

    /// The paths of the operations being run, the innermost last.
    public final Stack<String> pathStack = new Stack<String>();

    private ParamMap params = new ParamMap();
    private ParamMap resultParams = new ParamMap();
    private final ParamMap builtins = new ParamMap();
    private ScriptSource next;

    /**
     * What the scripts run from one another share: the stack of the scripts being run, and the
     * names of the items a script hands on to a script it runs.
     */
    public static class Frame {
        public final Stack<ScriptExecution> stack = new Stack<ScriptExecution>();
        public final Vector<String> names = new Vector<String>();
    }

    public Frame frame = new Frame();

    /// Where the data the script writes goes (a script run with substitutions writes its caller's).
    public OutputStream dataStream;

    /// The state of the run (a script run from another has its caller's).
    public ProcessState state = new ProcessState();

    private Connection3 parent;
    private ParamMap callerParams;
    private Hashtable<String, String> sources = new Hashtable<String, String>();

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
    RequestSpec request;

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
        items.put(SettingsContext.CONTEXT_TABLE, new SettingsContext(this));
    }

    /**
     * The context of a request that a connector host runs: the method of the request is the
     * branch to run; each item pushed is written to output as one line of URL-encoded
     * "name=value" pairs; the output format is the protocol's.
     *
     * @param host the connector host
     * @param request the request
     * @param input the body of the request (not read here)
     * @param output where the items go
     * @param protocol the format of the response
     * @param localeId the locale of the request
     */
    public Connection3(ConnectorRegistry host, RequestSpec request, OutputStream input, final OutputStream output, RequestProtocol protocol, int localeId) {
        this(ExtensionRegistry.createDefault(), request == null ? null : request.getMethod(), new Hashtable<String, Object>(), item -> {
            StringBuilder line = new StringBuilder();
            for (String name : item.getNames()) {
                if (line.length() > 0) line.append('&');
                line.append(StringUtils.urlEncode(name)).append('=').append(StringUtils.urlEncode(String.valueOf(item.getValue(name))));
            }
            try {
                output.write((line + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new ServiceException("connector", e.getMessage(), e);
            }
        });
        this.request = request;
        if (protocol != null) this.output.format = protocol.name().toLowerCase();
    }

    /// The item of the request's data ("data:httpmethod", "data:useragent").
    ///
    public ParamMap getDataItem() {
        return getParamMap("_data");
    }

    /// The path of the resource the request asks for, or null.
    ///
    public String getResource() {
        return request == null ? null : request.getPath();
    }

    /// Gives the operations a stream of the request under the name (a property).
    ///
    public void setInputStream(String name, InputStream stream) {
        properties.put(name, stream);
    }

    public void setOutputStream(String name, OutputStream stream) {
        properties.put(name, stream);
    }

    /// The request's inputs are set: "_input" is the default item.
    ///
    public void initialize() {
        setDefaultItem(INPUT_ITEM);
    }

    public ExtensionRegistry getRegistry() {
        return registry;
    }

    public AuthConfigurer findOperation(String name) throws ServiceException {
        return loader.loadOperation(name, this);
    }

    /// The formatter of that name ([attr | name(...)]), by the registry.
    ///
    public FunctionInfo findFormatter(String name) throws ServiceException {
        return loader.loadFormatter(name, this);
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

    /// A row of the operation that runs: it goes on where the operation's rows go (the body of
    /// the rsb:call, or the rsb:push).
    ///
    public void addRow(ParamMap row) throws ServiceException {
        if (next != null) next.executeNext(this, row);
    }

    /// Sends a copy of the item where pushed items go.
    ///
    public void push(ChoiceRecord item) throws ServiceException {
        MapRecord copy = new MapRecord();
        copy.copyFrom(item);
        sink.handle(copy);
    }

    /// Runs the operation of the path ("name" or "name?a=b&...") with the input item, through
    /// ExecutableOperation (a script's path, NameUtil.isScriptPath: through SourceLoader); each item
    /// the operation pushes goes to rows.executeNext.
    /// An operation that leaves "rows@next" (where its next page starts) in its output row
    /// without pushing it has more rows: it runs again, with that "rows@next" in its input,
    /// until it leaves none (or the same one again).
    ///
    public void runOperation(String path, ChoiceRecord input, ScriptSource rows) throws ServiceException {
        ParamMap callerParams = params;
        ParamMap callerResult = resultParams;
        ScriptSource callerNext = next;
        ParamMap first = new ParamMap();
        first.copyFrom(input);
        next = rows;
        pathStack.push(path);
        try {
            String page = null;
            do {
                params = new ParamMap();
                params.copyFrom(first);
                if (page != null) params.setValue(NEXT_PAGE, page);
                resultParams = new ParamMap();
                if (NameUtil.isScriptPath(path)) new SourceLoader(this, path).prepare(this, false);
                else new ExecutableOperation(path).prepare(this, false);
                page = resultParams.getValue(NEXT_PAGE);
            } while (page != null && !page.equals(params.getValue(NEXT_PAGE)));
        } finally {
            pathStack.pop();
            params = callerParams;
            resultParams = callerResult;
            next = callerNext;
        }
    }

    /// The input item of the operation being run.
    ///
    public ParamMap getParams() {
        return params;
    }

    /// The item the result of the operation being run goes to: its output row.
    ///
    public ParamMap getResultParams() {
        return resultParams;
    }

    /// The item of the built-in values ("_path": the path of the operation being run).
    ///
    public ParamMap getBuiltins() {
        return builtins;
    }

    /// Where the items the operation being run pushes go on to.
    ///
    public ScriptSource getNext() {
        return next;
    }

    /// The item the script reads when an item goes on to the next source: the default item.
    ///
    public ParamMap getTarget() {
        return getDefaultItem();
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

    /// A context for a script the source runs from this one: the same operations, method,
    /// properties and sources; each item the script pushes goes to the source's executeNext.
    ///
    public Connection3 createChild(ScriptSource source, OutputStream dataStream, OutputStream templateStream) {
        Connection3 child = new Connection3(registry, method, properties, null);
        child.sink = item -> {
            ParamMap params = new ParamMap();
            params.copyFrom(item);
            source.executeNext(child, params);
        };
        child.parent = this;
        child.request = request;
        child.sources = sources;
        child.dataStream = dataStream;
        child.templateStream = templateStream;
        return child;
    }

    /// A script starts here: no line has run or failed yet, and the input item is the default item.
    ///
    public void start() {
        lines.clear();
        line = 0;
        errorLine = 0;
        defaultItem = INPUT_ITEM;
    }

    /// The script registered for the path (e.g. the text ScriptRunner runs), or null.
    ///
    public String findSource(String path) {
        return sources.get(path);
    }

    public void setSource(String path, String script) {
        sources.put(path, script);
    }

    /// The class-path resource of the path, or null if there is none.
    ///
    public InputStream openStream(String path) {
        return Connection3.class.getClassLoader().getResourceAsStream(ResourceUtils.toResourcePath(path));
    }

    /// The input item of the context this one was made from (createChild); of this one if none.
    ///
    public ParamMap getParentParams() {
        return parent == null ? params : parent.params;
    }

    /// Makes the item the input item of what runs here, until cleanup().
    ///
    public void setParams(ParamMap params) {
        if (callerParams == null) callerParams = this.params;
        this.params = params;
    }

    /// Gives back the input item that setParams replaced.
    ///
    public void cleanup() {
        if (callerParams != null) {
            params = callerParams;
            callerParams = null;
        }
    }
}
