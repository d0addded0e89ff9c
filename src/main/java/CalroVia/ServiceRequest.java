/*
 * Runs REST requests whose responses are written as rows. initialize replaces the base request
 * with httpRequest once setEndpoint has given it a URL, and it stores a captured session cookie in
 * the connection properties. applyAuthHeader picks bearer, SSO or basic authentication. onHeader
 * and onCookieSet record the total count and session value. handleError turns status codes and
 * known messages into specific errors before it defers to the base class.
 */
package CalroVia;

import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * Request handler for the ServiceNow REST API: authentication, error mapping
 * and response parsing.
 */
public class ServiceRequest extends RestRequestBase
{
	/**
	 * Stays 0 until an X-Total-Count header arrives; a value that fails to parse is logged and the
	 * old count kept.
	 */
	private int recordCount = 0;

	private Logger2 logger;
	/**
	 * Set from a non-null glide_session_store cookie, then copied into the connection's properties
	 * on the next initialize.
	 */
	private String sessionId = null;
	/**
	 * Only "GetDeleted" changes behaviour: it turns a not-found error on a get into a silent
	 * return.
	 */
	private String recordType = "";

	/** The request send makes (its URL from setEndpoint, its body e.g. from a MultipartForm). */
	public HttpRequest httpRequest = new HttpRequest();

	public ServiceRequest(DataConnection context)
		throws ServiceException
	{
		this.context = context;
	}

	public ServiceRequest(DataConnection context, ResultWriter parser)
	{
		super(context, parser);
	}

	@Override
	public void initialize(DataConnection context)
		throws ServiceException
	{
		// May be null; logError checks for that before logging.
		logger = (Logger2) context.getProperty("logger");

		super.initialize(context);
		// The URL is non-null only after setEndpoint. The swap then makes request refer to
		// httpRequest, so later steps such as applyAuthHeader act on it.
		if (httpRequest.getUrl() != null)
		{
			// send: the request built by the caller, with the headers and cookies of the inputs
			httpRequest.getHeaders().putAll(request.getHeaders());
			httpRequest.getCookies().putAll(request.getCookies());
			request = httpRequest;
		}

		if (this.sessionId != null)
		{
			Connection2 connection = (Connection2) context.getProperty("connection");
			Hashtable cookies = connection.getConnectionProperties();
			ConnectionHelper.setCookie(cookies, "SESSION_EXPIRES_AT", this.sessionId);
		}
	}

	@Override
	public void handleError(Exception ex)
		throws ServiceException
	{
		String command = context.getInputValue("requesttype");
		String message = writer.getErrorMessage();
		if (command != null && StringUtils.equals(command, "get"))
		{
			// Not-found is detected by a 404 status or by the writer's error message containing
			// the text.
			if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND
				|| StringUtils.contains(message, "No Record found", true))
			{
				if (StringUtils.equals(recordType, "GetDeleted"))
					return; // no error
				throw ErrorFactory.httpError(ex, "No Record found");
			}
			else if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				Connection2 connection = (Connection2) context.getProperty("connection");
				// OAuth section
				if (!StringUtils.isBlank(context.getInputValue("token"))
					&& StringUtils.contains(StringUtils.getMessage(ex), "User is not authenticated. Required to provide Auth information.", true))
				{
					ErrorInfo error = new ErrorInfo(ErrorCategory.OAUTH, 196613, StringUtils.getMessage(ex));
					throw ErrorFactory2.create(error, ex);
				}
				// Under OKTA the stored user token, session id and Cookies value are blanked
				// before throwing, so they are not kept.
				if (StringUtils.equals("OKTA", connection.getString("AuthScheme")))
				{
					connection.setOption("_usertoken", "");
					connection.setOption("_jsessionid", "");
					if (MetaDataUtils.getValue(context, "Cookies") != null)
						MetaDataUtils.setValue(context, "Cookies", null);
					throw ErrorFactory2.wrapAuth(new ErrorInfo(StringUtils.getMessage(ex)), ex);
				}
				throw ErrorFactory2.wrap((Throwable) ex);
			}
		}

		// With no exception, a pending error held in state is rethrown; a maximum-execution-time
		// message gets the timeout advice added.
		if (ex == null)
		{
			if (this.state.pendingError != null)
			{
				ServiceException pendingError = this.state.pendingError.getError();
				if (pendingError != null)
				{
					String msg = StringUtils.getMessage(pendingError);
					if (StringUtils.contains(msg, "Transaction cancelled: maximum execution time exceeded", true))
					{
						throw buildTimeoutError(pendingError, msg);
					}
					throw pendingError;
				}
			}
		}
		else
		{
			// A JSON parse failure is reported with a hint about a hibernated instance.
			if (StringUtils.getMessage(ex).contains(StringUtils.format("{0} Expected json, but could not parse the response.", "Invalid JSON markup.")))
			{
				throw ErrorFactory.errorWithCode(ex,
					ErrorCategory.HTTP, 262149, "Your instance may be hibernated or there is a problem with the server response. Sign in to the Developer Site to activate the instance or check the logfile for further information.");
			}
		}
		// Every case not thrown or returned above reaches the base handler.
		super.handleError(ex);
    }

    private static ServiceException buildTimeoutError(Exception error, String msg)
    {
    	// Adds advice to the server's message and builds an HTTP-category error that wraps the
    	// original.
    	msg = msg + " Lower the value of Pagesize connection property"
    			+ " or increase the server timeout to resolve the problem.";

    	ErrorInfo errorInfo = ErrorFactory.newErrorBuilder(msg)
    					.setCategory(ErrorCategory.HTTP).setCode(262145)
    					.build();

    	return ErrorFactory2.create(errorInfo, ErrorFactory2.fromException(error, errorInfo));
    }

	@Override
	public void applyAuthHeader() throws ServiceException
	{
		String token = context.getInputValue("token");
		String user = context.getInputValue("user");
		String password = context.getInputValue("password");
		// Precedence runs token, then SSO with an X-UserToken header (no Authorization), then user
		// and password; with none of these it throws.
		if (!StringUtils.isBlank(token))
		{
			request.setAuthorization("Bearer " + token);
		}
		else if (StringUtils.toBoolean(context.getInputValue("usesso"), false)
			&& request.getHeaders().containsKey("X-UserToken"))
		{
			request.setAuthorizationMode("none");
		}
		else if (StringUtils.isBlank(user) || StringUtils.isBlank(password))
			throw ParamException.create(196611, ErrorCategory.OAUTH,
					"You must provide the OAuth access token. Refer to the help documentation to obtain the access token.",
					new Object[0]);
		else
			request.setAuthorization("Basic " + StringUtils.base64Encode(user + ":" + password));
	}

	@Override
	public ResultWriter createParser() throws ServiceException
	{

		XmlResponseParser parser = new XmlResponseParser(context, false);
		parser.config.setEnabled(true);
		parser.config.setRequest(this);
		// Each repeatelementxpath row is added as a repeat path.
		for (int i = 0; i < context.getRowCount("repeatelementxpath"); i++)
		{
			parser.repeatElementPaths.add(context.getInputValueAt("repeatelementxpath", i));
		}
		parser.repeatElementName = context.getInputValue("RepeatElementName");
		if (context.getRowCount("arrayname") > 0)
		{
			Hashtable nameMapping = new Hashtable<>();
			for (int i = 0; i < context.getRowCount("arrayname"); i++)
			{
				// The arraypath and arrayname rows are paired by the same index.
				nameMapping.put(context.getInputValueAt("arraypath", i), context.getInputValueAt("arrayname", i));
			}
			parser.config.setNameMapping(nameMapping);
		}
		// Maps the JSON error detail path to the ServerTimeOutError element.
		parser.elementNames.put("/json/error/detail", "ServerTimeOutError");
		// The context is created before start is called.
		parser.createContext();
		parser.start();
		return parser;
	}

	@Override
	public void onHeader(String name, String value)
	{
		try
		{
			// The header name is matched without regard to case.
			if (StringUtils.equalsIgnoreCase(name, "X-Total-Count"))
			{
				this.recordCount = StringUtils.toInt(value);
			}
		}
		catch (Exception ex)
		{
			logError(ex);
		}
	}
	
	@Override
	public void onCookieSet(String name, String path, String value, String domain, String comment, boolean secure)
	{
		// Only a non-null glide_session_store value is captured; every cookie is still passed to
		// the base class.
		if (StringUtils.equals(name, "glide_session_store") && value != null)
		{
			this.sessionId = value;
		}
		super.onCookieSet(name, path, value, domain, comment, secure);
	}

	private void logError(Throwable ex)
	{
		if (this.logger != null)
			this.logger.log(1, LogCategory.SERVICE_REQUEST, ex);
	}

	/**
	 * Value of the X-Total-Count response header.
	 */
	public int getRecordCount()
	{
		return this.recordCount;
	}

	/**
	 * Sets the URL of the request that send makes.
	 */
	public void setEndpoint(String path, String url)
	{
		// No separator is added: url "base" and path "/items" give "base/items".
		httpRequest.setUrl(url + path);
	}

	/**
	 * Sends httpRequest with the method, with the authentication of the context's inputs, and
	 * writes the rows of its response as execute does.
	 */
	public void send(String method) throws ServiceException
	{
		// Without a prior setEndpoint the URL stays null, so initialize does not swap httpRequest
		// in.
		httpRequest.setMethod(method);
		execute(context);
	}

	public void setRecordType(String type)
	{
		this.recordType = type;
	}
}
