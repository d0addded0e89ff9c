package CalroVia;

/**
 * Something a script runs by path (an operation or a script): it describes itself, takes the
 * rest of the path, and runs.
 */
public interface SourceProvider {

	public OperationInfo getOperationInfo(Connection3 context) throws ServiceException;

	public void setPathSuffix(String pathSuffix) throws ServiceException;

	public void prepare(Connection3 context, boolean fromExecuteNext) throws ServiceException;
}
