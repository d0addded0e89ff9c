/*
 * Numeric error codes with their message texts, and helpers that turn a code into an exception in
 * the core error category. getMessage is the single lookup used by both factory methods. Codes it
 * does not list yield an empty message.
 */
package CalroVia;

public class ErrorCodes2 {
	public static final int CONNECTION_CODE_100	= 100;
	public static final int COMMAND_TIMEOUT	= 101;
	public static final int CONNECTION_ALREADY_OPEN	= 200;
	public static final int CONNECTION_CLOSED	= 201;
	public static final int CONNECTION_STATE_INVALID	= 202;
	public static final int CONNECTION_CODE_203	= 203;
	public static final int CONNECTION_CODE_210	= 210;
	public static final int CONNECTION_CODE_220	= 220;
	public static final int CONNECTION_NOT_SPECIFIED	= 240;
	public static final int READER_CLOSED	= 300;
	public static final int NO_READ_CALLED	= 301;
	public static final int PAST_LAST_RECORD	= 302;
	public static final int CODE_311	= 311;
	public static final int CODE_312	= 312;
	public static final int CODE_313	= 313;
	public static final int CODE_314	= 314;
	public static final int CODE_400	= 400;
	public static final int FUNCTION_NAME_UNRESOLVED	= 401;
	public static final int JOIN_UNSUPPORTED	= 402;
	public static final int ORDER_BY_REQUIRED	= 403;
	public static final int RENAME_UNSUPPORTED	= 404;
	public static final int PRIMARY_KEY_REQUIRED	= 405;
	public static final int AUTO_INCREMENT_NOT_PRIMARY	= 406;
	public static final int ONE_AUTO_INCREMENT	= 407;
	public static final int AUTO_INCREMENT_NOT_INTEGER	= 408;
	public static final int ONE_PRIMARY_KEY_WITH_AUTO_INCREMENT	= 409;
	public static final int OFFLINE_NOT_ALLOWED	= 450;
	public static final int CODE_500	= 500;
	
	
	public ErrorCodes2() {
	}
    
	/**
	 * Builds the exception through ExceptionFactory2, using only the code's message text.
	 */
	public static Exception toException(final int n) {
        return ExceptionFactory2.create(ErrorCategory.CORE, getMessage(n));
    }
	
	/**
	 * Appends the detail after a colon. For code 201 with detail "q1", the message is "Cannot
	 * execute a command on a closed connection.:q1".
	 */
	public static Exception toExceptionWithMessage(final int n,
			final String detail)
	{
        return ExceptionFactory2.create(ErrorCategory.CORE, getMessage(n) + ":" + detail);
	}
	
	/**
	 * Codes such as 100, 202, 311 and 500 have no case here, so they produce "".
	 */
	public static String getMessage(final int n) {
		String message = "";
		switch(n)
		{
		case 101: message = "The command could not be executed within the specified timeout."; break;
		case 200: message = "The connection is already open."; break;
		case 201: message = "Cannot execute a command on a closed connection."; break;
		case 240: message = "You must specify a connection object before executing the command."; break;
		case 300: message = "Cannot read a closed data reader."; break;
		case 301: message = "Cannot access values on result set without calling Read() at least once."; break;
		case 302: message = "Cannot read past the last record in the result set."; break;
		case 401: message = "Unable to resolve the function name."; break;
		case 402: message = "Cannot execute the command. SQL join is not supported."; break;
		case 403: message = "SQL Server requires OrderBy clause to be set when Limit is used."; break;
		case 404: message = "The cache database selected does not support for renaming a table."; break;
		case 405: message = "The primary key must be specified to make changes."; break;
		case 406: message = "The auto-increment field must be a primary key."; break;
		case 407: message = "The table can only have one auto-increment field."; break;
		case 408: message = "The auto-increment field must be an integer."; break;
		case 409: message = "The table can only have one primary key when there is a auto-increment field."; break;
		case 450: message = "The specified command cannot be executed when offline."; break;
		}
		
		return message;
	}
	
	/**
	 * Returns the same exception object without wrapping it.
	 */
	public static Exception asException(final Exception ex) {
		return ex;
	}
}
