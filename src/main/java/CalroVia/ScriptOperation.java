package CalroVia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * A script loaded from a file, a resource or a text: it is parsed when loaded and runs its
 * rsb:script in a context. A script read from a file is read again when the file has changed,
 * unless enabled is cleared (e.g. for the scripts of a jar).
 */
public class ScriptOperation implements OperationEntry {

    public boolean enabled = true;

    protected String path;
    private String ext;
    private File file;
    private long modified;
    private ScriptNode root;
    private ParamMap args;
    private Hashtable<String, ParamMap> items;
    private ScriptExecution execution;

    public ScriptOperation(String path) {
        this.path = path;
    }

    /// @param ext the extension of the script's file, when the path has none (e.g. ".rsb")
    ///
    public ScriptOperation(String path, String ext) {
        this.path = path;
        this.ext = ext;
    }

    /// Reads the script of the path: the file, else the class-path resource of that name.
    ///
    public void load() throws ServiceException {
        String name = ext != null && new File(path).getName().indexOf('.') < 0 ? path + ext : path;
        file = new File(name);
        String content;
        if (file.exists()) {
            try {
                modified = file.lastModified();
                content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new ServiceException("rsb:load_script", "The script " + name + " could not be read: " + e.getMessage(), e);
            }
        } else {
            file = null;
            content = ResourceUtils.readResource(ResourceUtils.toResourcePath(name));
        }
        loadContent(file == null ? null : file.getParent(), path, content, null, null);
    }

    /**
     * Parses the text of a script.
     *
     * @param dir the folder of the script, or null (no script here reads another by a relative path)
     * @param path the path (name) of the script
     * @param content the script
     * @param args the inputs the script gets besides those of its caller, or null
     * @param items the items the script starts with, by name, or null
     */
    public void loadContent(String dir, String path, String content, ParamMap args, Hashtable<String, ParamMap> items) throws ServiceException {
        this.path = path;
        this.args = args;
        this.items = items;
        root = ScriptNode.parse(content, path);
        if (root.statement == null) {
            throw new SourceLocationException(root.name, "A script must be an rsb:script element.", root);
        }
        OperationInfo info = null;
        for (ScriptNode child : root.getChildren()) {
            if (info == null && child.statement instanceof InfoScript) info = ((InfoScript) child.statement).getScript();
        }
        execution = new ScriptExecution(info != null ? info : new OperationInfo(null, path));
    }

    @Override
    public ScriptExecution getExecution() {
        return execution;
    }

    /// Runs the script in the context; an error of a line of the script says which line.
    ///
    @Override
    public void execute(Connection3 context) throws ServiceException {
        if (enabled && file != null && file.lastModified() != modified) load();
        if (args != null) context.getParamMap(Connection3.INPUT_ITEM).merge(args);
        if (items != null) context.getParamTable().putAll(items);
        try {
            root.statement.execute(context);
        } catch (ServiceException e) {
            if (context.getErrorLine() > 0 && (e.getLocation() == null || e.getLocation().length() == 0)) {
                throw new ServiceException("line " + context.getErrorLine(), e.getMessage(), e);
            }
            throw e;
        }
    }
}
