package CalroVia;

/**
 * The engine's REST operation. Its inputs, read from the context: url, requesttype
 * (get, post, put, patch, delete; get by default), postdata (the body), header:name and
 * header:value (one value each per header), cookiename and cookievalue (one per cookie),
 * repeatelementxpath (read by the parser of a subclass). It sends the request with the
 * Authorization of applyAuthHeader(), tells onHeader and onCookieSet what came back, and
 * writes the body into the parser of createParser(), which pushes the rows into the context.
 * A failed request (status 400 or more, an unreadable body, an error the body reports)
 * goes to handleError().
 */
public class RestRequestBase implements AuthConfigurer
{
	protected DataConnection context;
	protected XmlResponseParser writer;
	protected HttpRequest request;
	protected CookieResponse response;
	protected RequestState state = new RequestState();

	public RestRequestBase()
	{
	}

	/**
	 * @param parser the parser of the response, instead of the one of createParser().
	 */
	public RestRequestBase(DataConnection context, ResultWriter parser)
	{
		this.context = context;
		this.writer = (XmlResponseParser) parser;
	}

	@Override
	public String getName()
	{
		return "<rsb:info desc='Sends an HTTP request and returns the rows of its JSON response.'>" +
			"<input name=url desc='The URL of the request.' required=true/>" +
			"<input name=requesttype desc='The HTTP method.' values='get, post, put, patch, delete' default='get'/>" +
			"<input name=postdata desc='The body of the request.'/>" +
			"<input name=header:name# desc='The names of the headers to send.'/>" +
			"<input name=header:value# desc='The values of the headers to send.'/>" +
			"<input name=cookiename# desc='The names of the cookies to send.'/>" +
			"<input name=cookievalue# desc='The values of the cookies to send.'/>" +
			"<input name=repeatelementxpath# desc='The paths of the elements that are rows, such as /json/result.'/>" +
			"</rsb:info>";
	}

	@Override
	public void execute(DataConnection context) throws ServiceException
	{
		initialize(context);
		applyAuthHeader();
		if (writer == null) {
			writer = (XmlResponseParser) createParser();
		}
		response = new CookieResponse(request);
		String body;
		try
		{
			body = new HttpFetcher().fetch(response);
		}
		catch (ServiceException e)
		{
			handleError(e);
			return;
		}
		for (String[] header : response.getHeaders())
		{
			if (StringUtils.equalsIgnoreCase(header[0], "Set-Cookie")) {
				setCookie(header[1]);
			}
			onHeader(header[0], header[1]);
		}
		boolean failed = response.getStatusCode() >= 400;
		try
		{
			writer.writeText(body);
			writer.finish();
		}
		catch (ServiceException e)
		{
			// the body of a failed request need not be JSON: its status tells the error; a 204 (DELETE) has none
			if (!failed && !StringUtils.isBlank(body))
			{
				handleError(e);
				return;
			}
		}
		if (failed)
		{
			String message = writer.getErrorMessage();
			handleError(new ServiceException(null, "HTTP protocol error. " + response.getStatusCode()
				+ (StringUtils.isNullOrEmpty(message) ? "." : ": " + message)));
			return;
		}
		if (state.pendingError != null) {
			handleError(null);
		}
	}

	/**
	 * Builds the request from the context's inputs.
	 */
	public void initialize(DataConnection context) throws ServiceException
	{
		this.context = context;
		request = new HttpRequest();
		request.setUrl(context.getInputValue("url"));
		String method = context.getInputValue("requesttype");
		request.setMethod(StringUtils.isBlank(method) ? "get" : method);
		String data = context.getInputValue("postdata");
		if (data != null && !StringUtils.equalsIgnoreCase(method, "get")) {
			request.setBody(data);
		}
		for (int i = 0; i < context.getRowCount("header:name") && i < context.getRowCount("header:value"); i++) {
			request.getHeaders().put(context.getInputValueAt("header:name", i), context.getInputValueAt("header:value", i));
		}
		for (int i = 0; i < context.getRowCount("cookiename") && i < context.getRowCount("cookievalue"); i++) {
			request.getCookies().put(context.getInputValueAt("cookiename", i), context.getInputValueAt("cookievalue", i));
		}
		request.getHeaders().put("Accept", "application/json");
	}

	/**
	 * Sets the Authorization of the request; none by default.
	 */
	public void applyAuthHeader() throws ServiceException
	{
	}

	/**
	 * The parser the response body is written into.
	 */
	public ResultWriter createParser() throws ServiceException
	{
		XmlResponseParser parser = new XmlResponseParser(context, false);
		parser.config.setRequest(this);
		parser.createContext();
		parser.start();
		return parser;
	}

	/**
	 * Throws the error of a failed request: ex, or the pending error when ex is null.
	 */
	public void handleError(Exception ex) throws ServiceException
	{
		if (ex == null)
		{
			if (state.pendingError != null && state.pendingError.getError() != null) {
				throw state.pendingError.getError();
			}
			return;
		}
		if (ex instanceof RetryableException) {
			throw (RetryableException) ex;
		}
		throw ErrorFactory2.create(new ErrorInfo(ErrorCategory.HTTP, StringUtils.getMessage(ex)), ex);
	}

	/**
	 * Called for each response header, as its name came.
	 */
	public void onHeader(String name, String value)
	{
	}

	/**
	 * Called for each cookie the response sets.
	 */
	public void onCookieSet(String name, String path, String value, String domain, String comment, boolean secure)
	{
	}

	private void setCookie(String header)
	{
		String[] parts = header.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0) {
			return;
		}
		String path = null;
		String domain = null;
		String comment = null;
		boolean secure = false;
		for (int i = 1; i < parts.length; i++)
		{
			String part = parts[i].trim();
			String attr = part.indexOf('=') < 0 ? part : part.substring(0, part.indexOf('='));
			String attrValue = part.indexOf('=') < 0 ? "" : part.substring(part.indexOf('=') + 1);
			if (attr.equalsIgnoreCase("Path")) {
				path = attrValue;
			} else if (attr.equalsIgnoreCase("Domain")) {
				domain = attrValue;
			} else if (attr.equalsIgnoreCase("Comment")) {
				comment = attrValue;
			} else if (attr.equalsIgnoreCase("Secure")) {
				secure = true;
			}
		}
		onCookieSet(parts[0].substring(0, eq).trim(), path, parts[0].substring(eq + 1).trim(), domain, comment, secure);
	}

	/**
	 * What a request keeps while it runs.
	 */
	public static class RequestState
	{
		/**
		 * The error the response body reported although the request succeeded.
		 */
		public PendingError pendingError;
	}

	public static class PendingError
	{
		private final ServiceException error;

		public PendingError(ServiceException error)
		{
			this.error = error;
		}

		public ServiceException getError()
		{
			return error;
		}
	}
}
