package CalroVia;

/**
 * A statement of a script: it runs in a script context, or writes itself as code.
 */
public interface ScriptStatement {

    public void execute(Connection3 context) throws ServiceException;

    public void generate(NameUtils gen) throws ServiceException;
}
