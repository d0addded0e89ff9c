package CalroVia;

/**
 * Passes only errors and completion through to the wrapped callback.
 */
class ResultCallbackAdapter extends CallbackBase {

	//reference to the callback
	private ResultCallback callback = null;

	//create a new result callback adapter
	public ResultCallbackAdapter(ResultCallback p_callback, TaskContext p_context, Object p_architecture){
		//ask the parent to store the context
		super(p_context, p_architecture);
		//set the callback
		this.callback = p_callback;
	}

	/**
	 * The code and message are forwarded unchanged.
	 */
	@Override
	//the error handler, forwards errors to the callback
	public void onError(int p_errc, String p_errm){
		//forward the message to the callback
		
		this.callback.onError(p_errc, p_errm);
	}

	@Override
	//indicates that the provider completed processing the request
	public void onComplete(){
		//tell the callback that we completed
		this.callback.onComplete();
	}

}
