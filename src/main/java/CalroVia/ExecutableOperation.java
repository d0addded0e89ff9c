package CalroVia;

import java.util.Vector;

/**
 * Runs an operation, either named by a path whose parameters are parsed into params or supplied
 * directly.
 */
public class ExecutableOperation implements ScriptSource, SourceProvider {

	private String label;
	private String operationName;
	private String path = "";
	private String pathSuffix = "";
	private ParamMap params = new ParamMap();
	private AuthConfigurer operation;
	private OperationInfo response = null;
	private ScriptSource next = null;

	/**
	 * Constructs an ExecutableOperation instance.
	 *
	 * @param path the path to the operation.
	 */
	public ExecutableOperation(String path) throws ServiceException {
		this.path = path;
		// parsePath fills params and returns the operation name, which also serves as the label.
		operationName = ResourceUtils.parsePath(path, params);
		label = operationName;
	}

	/**
	 * Constructs an ExecutableOperation instance.
	 *
	 * @param operation the operation instance.
	 */
	public ExecutableOperation(AuthConfigurer operation) throws ServiceException {
		this.operation = operation;
		operationName = ResourceUtils.getOperationName(operation);
		label = "RSBOperation";
	}

	@Override
	public OperationInfo getOperationInfo(Connection3 context) throws ServiceException {
		// The lookup by name waits until a context is available, and its result is kept for later
		// calls.
		if (operation == null) {
			operation = context.findOperation(operationName);
		}
		if (response == null) {
			response = new OperationInfo(null, label);
			String description = operation.getName();
			if (description != null) {
				response.setDescriptions(new String[]{description});
			}
		}

		return response;
	}

	@Override
	public void setPathSuffix(String pathSuffix) {
		this.pathSuffix = pathSuffix;
	}

	/**
	 * Prepare operation.
	 *
	 * @param context the context
	 * @param fromExecuteNext field that has no use here
	 */
	@Override
	public void prepare(Connection3 context, boolean fromExecuteNext) throws ServiceException {
		//Clear params.
		params = new ParamMap();

		// Params are rebuilt on every prepare so that values from an earlier path suffix do not
		// carry over.
		if (operation == null) operation = context.findOperation(operationName);
		ResourceUtils.parsePath(path + pathSuffix, params);

		//Execute operation.
		execute(operation, context);
	}

	/**
	 * This runs a real operation object, or the rows registered for it.
	 */
	private void runOperation(AuthConfigurer op, ServiceContext context) throws ServiceException {
		//Check for a registered operation.
		int opIndex = ConnectorRegistry.indexOf(op);
		// A registered operation is not run; its registered rows are copied to the output and
		// committed one at a time.
		if (opIndex != -1) {
			//Set the result of the registered operation.
			ConnectorRegistry.setResultAt(new ParamWrapper(((ParamWrapper)context.getInput()).getParams().createChild("*", true)), opIndex);

			//Copy the registered rows to the context.
			ChoiceRecord[] params = ConnectorRegistry.getParamsAt(opIndex);
			for (int i = 0; i < params.length; ++i) {
				context.getOutput().copyFrom(params[i]);
				context.commit();
			}
		}
		else {
			//Check if we need to handle interrupt.
			InterruptCallback callback = null;
			// The interrupt callback is used only when the operation supports interruption and the
			// context provides one. It is unregistered in finally, even when the operation throws.
			if (op instanceof InterruptibleOperation && (context.getProperty("interruptcallback") != null)) {
				callback = (InterruptCallback)context.getProperty("interruptcallback");
				callback.register((InterruptibleOperation)op);
			}

			//Run operation.
			try {
				op.execute(context);
			}
			finally {
				//Turn off callbacks.
				if (callback != null) {
					callback.unregister((InterruptibleOperation)op);
				}
			}
		}
	}

	/**
	 * Executes operation and handles errors and messages.
	 *
	 * @param operation the operation object
	 * @param context the context
	 */
	public void execute(AuthConfigurer operation, Connection3 context) throws ServiceException {
		//Initialize response object.
		if (response == null) {
			response = new OperationInfo(null, label);
			String description = operation.getName();
			if (description != null) {
				response.setDescriptions(new String[]{description});
			}
		}

		// The "info" action only writes the operation description and does not run the operation.
		if (context.options.action != null && context.options.action.equals("info")) {
			response.write(context);
		}
		else {
			//Merge params from operation and called-in params.
			params.merge(context.getParams());
			ParamMap in = response.resolveParams(params, context);

			//Merge params when the response is not cacheable.
			if (!response.cacheable) in.merge(params);

			//Set up variables.
			ParamWrapper output = new ParamWrapper(in);
			ParamWrapper retval = new ParamWrapper(context.getResultParams());
			ParamWrapper ops = new ParamWrapper(context.getBuiltins());
			ParamMap builtins = context.getBuiltins();

			//Get result style.
			String style = response.getStyle();

			//Save next source.
			next = context.getNext();

			//Initialize result style.
			if (!ResourceUtils.isEmpty(style)) retval.setStyle(style);

			try {
				//Set current path in context.
				builtins.setValue("_path", (String)context.pathStack.peek());

				//Run operation.
				runOperation(operation, new ServiceContext(context, output, retval, ops, this));
			}
			catch (Exception e) {
				//If this error already has our info, simply rethrow.
				if (e instanceof SourceLocationException) {
					throw (SourceLocationException)e;
				}
				else if (e instanceof QueryScriptException) {
					throw (QueryScriptException)e;
				}

				//Convert into ServiceException.
				else if (e instanceof ServiceException) {
					if ((((ServiceException)e).getLocation() == null)
							|| (((ServiceException)e).getLocation().length() == 0)) {
						throw new ServiceException(ResourceUtils.toLocation(operationName), ((ServiceException)e).getMessage(), e);
					}
					else {
						throw (ServiceException)e;
					}
				}
				else {
					throw new ServiceException(ResourceUtils.toLocation(operationName), e.getMessage(), e);
				}
			}
			finally {
				//Clear current path.
				builtins.setValues("_path", (Vector)null);
			}
		}
	}

	/**
	 * This passes control to the next source, if one was saved.
	 */
	@Override
	public void executeNext(Connection3 context, ParamMap params) throws ServiceException {
		// This does nothing unless execute saved a next source.
		if (next != null) {
			//Update execution context with query parameters.
			ParamMap target = context.getTarget();
			ParamMap queryParams = context.getBuiltins();
			// Builtins are merged into the target only when the two are different maps.
			if (target != queryParams) target.merge(queryParams);

			//Allow this object to handle recursive calls to the next operation.
			next.executeNext(context, params);
		}
	}
}
