package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs a script of CatalogSchemas: what the JDBC driver calls for a table (.RSD) or a
 * procedure (.RSB). The script is registered as the context's source of a script path and run
 * by that path, through SourceLoader, like an rsb:call of a script.
 */
public class ScriptRunner {

    private static final ExtensionRegistry registry = ExtensionRegistry.createDefault();

    /**
     * Runs a script.
     *
     * @param script the script text
     * @param method the branch to run (rsb:script method="GET", "POST", "MERGE", "DELETE" or
     *   "GETDELETED"), or null for a procedure, which has no branches
     * @param inputs the attributes of the input item "_input" (e.g. table, sql)
     * @param properties the properties the operations get (e.g. "connection", "query")
     * @return the items the script pushed, in order
     */
    public static List<ChoiceRecord> run(String script, String method, ChoiceRecord inputs, Hashtable<String, Object> properties) throws ServiceException {
        // the connection's request-handler chain, which an operation runs SQL through (QueryExecutor2)
        if (properties.get(ContextKeys.CONNECTION) instanceof Connection2 && !properties.containsKey(ContextKeys.DATA_ACCESS)) {
            try {
                properties.put(ContextKeys.DATA_ACCESS, ((Connection2) properties.get(ContextKeys.CONNECTION)).getHandler());
            } catch (Exception e) {
                throw ExceptionFactory2.wrap(e, ErrorCategory.CORE);
            }
        }
        // the connection's files (its Location folder), for the operations that read and write files (CsvUtil)
        if (properties.get(ContextKeys.CONNECTION) instanceof Connection2 && !properties.containsKey("file.service")) {
            properties.put("file.service", new ConnectionFileSystem(((Connection2) properties.get(ContextKeys.CONNECTION)).getProperty("Location")));
        }
        final List<ChoiceRecord> pushed = new ArrayList<ChoiceRecord>();
        Connection3 context = new Connection3(registry, method, properties, new RecordHandler() {
            @Override
            public void handle(ChoiceRecord item) {
                pushed.add(item);
            }
        });
        String path = method == null ? "procedure.rsb" : "table.rsd";
        // the script's call is its request (rsb:restrict reads it): its method, and the connection's user as the caller
        context.request = new RequestSpec(method, path, new Hashtable<String, String>());
        if (properties.get(ContextKeys.CONNECTION) instanceof Connection2) {
            context.request.currentUser = ((Connection2) properties.get(ContextKeys.CONNECTION)).getString("User");
        }
        context.setSource(path, script);
        context.runOperation(path, inputs, new ScriptSource() {
            @Override
            public void executeNext(Connection3 caller, ParamMap item) throws ServiceException {
                caller.push(item);
            }
        });
        return pushed;
    }
}
