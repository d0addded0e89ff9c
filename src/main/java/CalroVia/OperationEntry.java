package CalroVia;

/**
 * A loaded script (a script file or text, a workbook, or a compiled script: what
 * ExtensionLoader#loadCompiledScript makes of a registered class): it runs in a context, and
 * its execution holds its info and the state of its run.
 */
public interface OperationEntry {

    public void execute(Connection3 context) throws ServiceException;

    public ScriptExecution getExecution();
}
