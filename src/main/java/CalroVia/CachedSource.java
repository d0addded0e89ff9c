package CalroVia;

/**
 * A compiled script: the script registered in the extension registry (as a compiled script,
 * ExtensionLoader.COMPILED_SCRIPT_TYPE) under the dotted name of its path; it is loaded the
 * first time it is run.
 */
public class CachedSource implements OperationEntry {

    private final String name;
    private OperationEntry entry;

    /// @param name the compiled script's name ("a.b.name") or its resource path ("a/b/name.rsb")
    /// @param ext the extension of the script's file, or null (no part of a compiled name)
    ///
    public CachedSource(String name, String ext) {
        this.name = name;
    }

    public boolean isLoaded() {
        return entry != null;
    }

    public void load(Connection3 conn) throws ServiceException {
        String compiled = name.indexOf('/') < 0 ? name : NameUtil.getPrefix(name) + "." + NameUtil.getSuffix(name);
        entry = new ExtensionLoader().loadCompiledScript(compiled, conn);
    }

    @Override
    public void execute(Connection3 context) throws ServiceException {
        entry.execute(context);
    }

    @Override
    public ScriptExecution getExecution() {
        return entry.getExecution();
    }
}
