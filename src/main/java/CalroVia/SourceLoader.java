package CalroVia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Loads a script source chosen by path prefix and runs it inside a child connection.
 */
public class SourceLoader implements ScriptSource, SourceProvider {

	private String resolvedPath    = null;
	private ScriptSource parentSource = null;
	private Connection3  context   = null;
	private ParamMap contextParams = null;
	private ParamMap parentParams  = null;
	private ParamMap ownParams    = null;
	private boolean hasRun      = false;
	private String rawPath      = "";

	protected OperationEntry runner;
	protected Vector records;
	protected ParamMap pathParams;

	/**
	 * Only the first matching prefix is stripped. The runner is chosen in this order: compiled,
	 * database, template, jar, then resource or plain path. A path ending in .xlsx or .xltx is
	 * treated as a template even without the prefix.
	 */
	public SourceLoader(Connection3 conn, String path, String ext) throws ServiceException {
		int resource = 0;
		int jar      = 0;
		int compiled = 0;
		int database = 0;
		int template = 0;
		records    = new Vector();
		pathParams = new ParamMap();
		if(path.startsWith("resource://")) {
			//remove the resource prefix
			this.rawPath = path.substring("resource://".length());
			//set resource flag
			resource = 1;
		}else if(path.startsWith("jar://")) {
			//remove the jar prefix
			this.rawPath = path.substring("jar://".length());
			//set jar flag
			jar = 1;
		}else if(path.startsWith("compiled://")) {
			//remove the compiled prefix
			this.rawPath = path.substring("compiled://".length());
			//set compiled flag
			compiled = 1;
		}else if(path.startsWith("database://")) {
			//remove the database prefix
			this.rawPath = path.substring("database://".length());
			//set database flag
			database = 1;
		}else if(path.startsWith("template://")) {
			//remove the template prefix
			this.rawPath = path.substring("template://".length());
			//set template flag
			template = 1;
		}else {
			//save unchanged
			this.rawPath = path;
		}
		//resolve the raw path and collect its parameters
		this.resolvedPath = ResourceUtils.parsePath(this.rawPath, pathParams);
		//check whether the path is not empty and the file ends with xlsx or xltx
		if(template == 0 && this.resolvedPath != null && (this.resolvedPath.endsWith(".xlsx") || this.resolvedPath.endsWith(".xltx"))) {
			//set the template mode to true
			template = 1;
		}
		//check whether compiled is on
		if(compiled != 0) {
			//create a cached source operation with the provided extension
			this.runner = new CachedSource(resolvedPath, ext);
		}else if(database != 0) {
			//create a script operation instance with no parent
			this.runner = new ScriptOperation(null);
			//load the contents and the args
			((ScriptOperation) this.runner).loadContent(null, resolvedPath, ResourceUtils.readDatabase(conn, this.rawPath), null, null);
		}else if(template != 0) {
			//holds the stream of the file
			InputStream stream = (conn == null)?null:conn.openStream(this.resolvedPath);
			//check whether the stream source exists
			if(stream != null) {
				//create a new archive source reader for xlsx files
				this.runner = new ArchiveSource(this.resolvedPath, new File(resolvedPath).getParent());
				//load the file from the stream
				((ArchiveSource) this.runner).load(stream);
			}else {
				//create a new archive source reader for xlsx files
				this.runner = new ArchiveSource(this.resolvedPath, ext);
				//load from local perspective
				((ArchiveSource) this.runner).load();
			}
		}else if(jar != 0) {
			//create a script operation instance with no parent
			this.runner = new ScriptOperation(null);
			//clear the flag for jar sources
			((ScriptOperation) runner).enabled = false;
			//load the contents and the args
			((ScriptOperation) this.runner).loadContent(null, resolvedPath, ResourceUtils.readJar(resolvedPath), null, null);
		}else {
			// A plain path is tried in this order: a source registered with the connection, an
			// existing file, a compiled registry entry, and finally a ScriptOperation on the path.
			if(resource == 0) {
				//holds the source registered for the path
				String slug = (conn == null)?null:conn.findSource(resolvedPath);
				//check whether the slug has content
				if(slug != null) {
					//create a new slug based script operation
					this.runner = new ScriptOperation(null);
					//load the slug's source
					((ScriptOperation) this.runner).loadContent(new File(resolvedPath).getParent(), resolvedPath, slug, null, null);
				}else {
					//check whether the path's length is more than 0, and the file exists
					if(resolvedPath.length() > 0 && new File(resolvedPath).exists() == true) {
						//check whether the extension is missing
						if(ResourceUtils.isEmpty(ext) == true) {
							//create a new script operation based on the path
							this.runner = new ScriptOperation(resolvedPath);
						}else {
							//create a new script operation based on the path
							this.runner = new ScriptOperation(resolvedPath, ext);
						}
						//load the path
						((ScriptOperation) this.runner).load();
					}else {
						//convert the path to a resource name
						String res = ResourceUtils.toResourcePath(resolvedPath);
						//check whether a connection exists and the source exists in the cache
						if(conn != null && conn.getRegistry().find(NameUtil.getPrefix(res)+"."+NameUtil.getSuffix(res), ExtensionLoader.COMPILED_SCRIPT_TYPE) != null) {
							//create a new cached source with the provided extension
							this.runner = new CachedSource(res, ext);
						}else{
							//check whether the extension is missing
							if(ResourceUtils.isEmpty(ext) == true) {
								//create a new script operation based on the path
								this.runner = new ScriptOperation(resolvedPath);
							}else {
								//create a new script operation based on the path
								this.runner = new ScriptOperation(resolvedPath, ext);
							}
							//load the path
							((ScriptOperation) this.runner).load();
						}
					}
				}
			}else {
				//create a script operation instance with no parent
				this.runner = new ScriptOperation(null);
				//load the contents and the args
				((ScriptOperation) this.runner).loadContent(null, resolvedPath, ResourceUtils.readResource(resolvedPath), null, null);
			}
		}
	}

	/**
	 * The extension is null, so a plain path creates the runner without one.
	 */
	public SourceLoader(Connection3 conn, String path) throws ServiceException {
		this(conn, path, null);
	}

	/**
	 * Only pathParams is rebuilt from rawPath plus the suffix. The resolved path and the runner
	 * stay unchanged.
	 */
	@Override
	public void setPathSuffix(String suffix) throws ServiceException {
		this.pathParams = new ParamMap();
		ResourceUtils.parsePath(this.rawPath + suffix, this.pathParams);
	}

	/**
	 * ensureFetched() must run first, because a CachedSource has no execution until it is loaded.
	 * The stack push is paired with the pop in finally.
	 */
	@Override
	public void prepare(Connection3 conn, boolean subs) throws ServiceException {
		//make sure the source is fetched
		this.ensureFetched(conn);
		//declare the original output and writer
		OutputStream osv = null;
		// Both streams stay null unless subs is true.
		OutputStream ous = null;
		//set this instance's own params
		this.ownParams = conn.getResultParams();
		//set this instance's context params
		this.contextParams = conn.getParams();
		//set this instance's parent source
		this.parentSource = conn.getNext();
		//set this instance's parent params
		this.parentParams = conn.getParentParams();
		//save the context
		this.context = conn;
		//push a new stack record
		this.context.frame.stack.push(this.runner.getExecution());
		//check whether substitutions are enabled
		if(subs == true) {
			//swap the variables stream with the connection's
			osv = conn.dataStream;
			//swap the writer with the connection's
			ous = conn.getTemplateStream();
		}
		//create a child connection
		Connection3 ctx = this.context.createChild(this, osv, ous);
		//set the parent frame
		ctx.frame = this.context.frame;
		//loop through the frame
		for(int i=0;i<ctx.frame.names.size();i++) {
			//get the name at the current cursor
			String key = (String) this.context.frame.names.get(i);
			//check whether the variable exists
			if(this.context.getParamTable().get(key) != null) {
				//put the value in the new child as well
				ctx.getParamTable().put(key, this.context.getParamTable().get(key));
			}
		}
		//get the child's input
		ParamMap input = ctx.getParamMap("_input");
		//add all of this instance's path parameters
		input.merge(this.pathParams);
		//add all of this instance's context parameters
		input.merge(this.contextParams);
		//start the connection
		ctx.start();
		//inherit the parent's state
		ctx.state = conn.state;
		//reinit records
		this.records = new Vector();
		//invoke the source
		try {
			//run the source
			this.runner.execute(ctx);
			//check whether the result is not null
			if(this.records != null && this.records.size() > 0) {
				//pass the collected records to the execution state
				this.runner.getExecution().getState().update(conn, this.records);
			}
		}finally{
			//check whether it has already run
			if(this.hasRun == true) {
				//cleanup the run
				this.context.cleanup();
			}
			//pop the stack
			this.context.frame.stack.pop();
			//check whether substitutions are enabled
			if(subs == true) {
				//swap the original variables stream
				conn.dataStream = ctx.dataStream;
				//swap the original output writer
				conn.setTemplateStream(ctx.getTemplateStream());
			}
		}
	}

	/**
	 * This relies on prepare() having set ownParams, context and parentSource. The local ownParams
	 * hides the field of the same name.
	 */
	@Override
	public void executeNext(Connection3 conn, ParamMap params) throws ServiceException {
		//clear the name of the own params
		this.ownParams.setName((String) null);
		//merge the params
		this.ownParams.copyFrom(params);
		//create a fresh parameter map
		ParamMap ownParams = conn.getParams();
		//get the stored params
		ParamMap resParams = conn.getParentParams();
		//check whether the two params are not equal
		if(ownParams != resParams) {
			//merge the stored params
			ownParams.merge(resParams);
		}
		//connect to the own params
		this.context.setParams(ownParams);
		//set has run flag
		this.hasRun = true;
		//invoke the parent interface
		this.parentSource.executeNext(this.context, this.ownParams);
		//unregister the name
		this.ownParams.setName((String) null);
		//check whether the execution state is not null
		if(this.runner.getExecution() != null && (this.runner.getExecution().getState()) != null) {
			//get the process state
			ProcessState state = this.runner.getExecution().getState();
			//check whether it is not done, and the collect flag is on
			if(!state.isDone() && state.collect) {
				//check the records length
				if(this.records.size() == 0) {
					//add the original record
					this.records.add(this.parentParams.createChild("*", false));
				}
				//add a new record
				this.records.add(params.createChild("*", false));
			}
		}
	}

	/**
	 * A cached source is loaded before its result is read.
	 */
	@Override
	public OperationInfo getOperationInfo(Connection3 conn) throws ServiceException {
		//make sure the source is fetched
		this.ensureFetched(conn);
		//return the last result
		return this.runner.getExecution().getResult();
	}

	/**
	 * Only a CachedSource is loaded lazily, and only once.
	 */
	private void ensureFetched(Connection3 conn) throws ServiceException {
		//check whether the runner is cached
		if(this.runner instanceof CachedSource) {
			//cast the runner to this instance
			CachedSource ca = (CachedSource) this.runner;
			//check whether it is not yet loaded
			if(ca.isLoaded() == false) {
				//load the operation from cache
				ca.load(conn);
			}
		}
	}

}
