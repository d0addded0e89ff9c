package CalroVia;

/**
 * A source of a script's work that can hand control on to the source after it.
 */
public interface ScriptSource {

	public void executeNext(Connection3 context, ParamMap params) throws ServiceException;
}
