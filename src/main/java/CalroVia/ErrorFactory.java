package CalroVia;

import java.util.Hashtable;

/**
 * Error message constants and helpers that build localized errors and exceptions.
 */
public class ErrorFactory implements MessageLocalizer {
    /**
     * Shared localizer instance.
     */
    public static ErrorFactory INSTANCE = new ErrorFactory();

    /* DEFINITIONS */
    public static final String IS_REQUIRED = "{0} is required.";
    public static final String INPUTS_REQUIRED = "The following inputs are required: {0}";
    public static final String ONE_OF_REQUIRED = "One of the following inputs is required: {0}";
    public static final String LOCAL_PATH_INVALID = "LocalPath must be an absolute path that includes the file name.";

    public static final String COLUMN_REQUIRED = "Column {0} is required";
    public static final String OPERATOR_UNSUPPORTED = "Operator {0} not supported";
    public static final String PARAMETER_REQUIRED = "Parameter {0} is required in the connection string";
    public static final String LEFT_JOIN_ONLY = "Only LEFT JOINS are supported";
    public static final String SELF_JOIN = "Self joins are not supported";
    public static final String CANNOT_JOIN = "Cannot join table {0} with table {1} using {2}";
    public static final String NO_RELATION = "There exists no relation between tables {0} and {1}";
    public static final String TABLE_COLUMNS_FAILED = "Unable to list columns for table that matches {0}. " +
            "Please check whether you have configured the right scopes to access this table. ";
    public static final String VIEW_COLUMNS_FAILED = "Unable to list all columns for view that matches {0}. " +
            "Please check whether you have configured the right scopes to access this view or any of the composing tables. " +
            "Additionally, make sure this Database View contains at least one source table.";

    public static final String INSTANCE_FORMAT_INVALID = "Instance connection string option is of an invalid format. See documentation at: 'Connection String Options -> Instance' for more information";
    public static final String SQL_NOT_SUPPORTED = "The SQL statement '{0}' is not supported.";
    public static final String SQL_EMPTY = "The SQL statement must not be empty.";
    public static final String INSTANCE_HIBERNATED = "Your instance may be hibernated or there is a problem with the server response. " +
            "Sign in to the Developer Site to activate the instance or check the logfile for further information.";

    public static final String ORDER_BY_FUNCTION = "Functions are not supported in order by .";

    // Auth.
    public static final String CREDENTIALS_REQUIRED = "Username and Password must be provided to setup a connection.";
    public static final String CREDENTIALS_NOT_ALLOWED_CODE = "Username and Password connection properties are not allowed when using OAuthGrantType=CODE.";
    public static final String OAUTH_URL_CODE_ONLY = "GetOAuthAuthorizationUrl can be used only with OAuthGrantType=CODE.";
    public static final String OAUTH_GRANT_INVALID = "The only valid oauth grant type modes are 'code' and 'password'";
    public static final String COLUMNS_NOT_UPDATED = "Some of your columns were not updated! " +
            "The specified columns may be read-only or restricted due to access policies!";

    /**
     * {0}, {1} and {2} are filled from the formatting arguments in order.
     */
    public static final String INVALID_VALUE_LIST = "['{0}'] is not a valid value for '{1}'. Possible values include, [{2}].";
    public static final String INVALID_PROPERTY_VALUE = "'{0}' is not a valid value for '{1}' connection property. Possible values include: {2}.";
    public static final String AUTH_PROPERTY_REQUIRED = "'{0}' connection property is required for '{1}' auth scheme.";

    private Hashtable<String, String> defaults = null;

    protected ErrorFactory() {
        // Keys are the raw message templates, so an override only applies when the text matches
        // the constant exactly, placeholders included.
        defaults = new Hashtable<String, String>();
        // Registered messages with an empty override value.
        defaults.put(COLUMN_REQUIRED, "");
        defaults.put(OPERATOR_UNSUPPORTED, "");
    }

    @Override
    public String localize(String key, String value) {
        String newValue = value;
        // Only the LOCALIZABLE key triggers a lookup; any other key returns value unchanged. With
        // that key, value must be non-null, because Hashtable throws NullPointerException on a
        // null key.
        if (key.equals(MessageFormatter.LOCALIZABLE)) {
            String newMsg = defaults.get(value);
            // A missing or empty override falls back to the original text, so the empty entries
            // registered in the constructor leave those messages unchanged.
            if (!StringUtils.isNullOrEmpty(newMsg))
                newValue = newMsg;
        }
        return newValue;
    }

    /**
     * Formats the error message.
     *
     * @param msg The error message.
     * @param formatting The formatting parameter.
     * @return Newly formatted message.
     */
    public static String format(final String msg, final Object... formatting) {
        // Uses INSTANCE as the localizer, so overrides held in defaults apply to plain formatting
        // too.
        return MessageFormatter.format(INSTANCE, msg, formatting);
    }

    /**
     * Creates and returns a new error builder.
     *
     * @param msgMask The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error builder.
     */
    public static ErrorInfo.Builder newErrorBuilder(final String msgMask, final Object... formatting) {
        // Every helper builds through here, so all of their messages go through INSTANCE as the
        // localizer.
        return new ErrorInfo.Builder().setMessage(INSTANCE, msgMask, formatting).prepare();
    }

    /**
     * Creates and returns a new error.
     *
     * @param msgMask     The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error ready to be thrown.
     */
    public static RetryableException oauthError(
            final String msgMask,
            final Object... formatting) {

        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.OAUTH)
                .setCode(196614).build());
    }

    /**
     * Creates the HTTP error.
     *
     * @param msgMask The pre formatted message.
     * @param formatting Formatting parameters.
     * @return The exception to be thrown.
     */
    public static RetryableException httpError(Exception ex, final String msgMask, final Object... formatting) {
        // Only this helper passes a cause, ex, to ErrorFactory2.create.
        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.HTTP)
                .setCode(262146).build(), ex);
    }

    /**
     * Creates and returns a new error.
     *
     * @param msgMask     The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error ready to be thrown.
     */
    public static RetryableException sqlError(
            final String msgMask,
            final Object... formatting) {

        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.SQL)
                .setCode(393219).build());
    }

    /**
     * Creates and returns a new error for the SQLDATA error.
     *
     * @param msgMask     The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error ready to be thrown.
     */
    public static RetryableException sqlDataError(
            final String msgMask,
            final Object... formatting) {

        // Same SQL category as sqlError but a different code, 393220 against 393219, so the two
        // stay distinguishable by code.
        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.SQL)
                .setCode(393220).build());
    }

    /**
     * Creates and returns a new error for the Data source error.
     *
     * @param msgMask     The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error ready to be thrown.
     */
    public static RetryableException dataSourceError(
            final String msgMask,
            final Object... formatting) {

        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.DATA_SOURCE)
                .setCode(327683).build());
    }


    public static RetryableException authSchemeError(final String property, final String strAuth) {
        ErrorInfo.Builder builder = newErrorBuilder(AUTH_PROPERTY_REQUIRED, property, strAuth)
                .setCategory(ErrorCategory.OAUTH);
        // These three property names get code 196610; any other property gets 196611. Both cases
        // keep the OAUTH category.
        if (StringUtils.contains(new String[] {"OAuthClientID", "OAuthClientSecret", "OAuthJWTCert"}, property))
            builder.setCode(196610);
        else
            builder.setCode(196611);
        return ErrorFactory2.create(builder.build());
    }


    /**
     * Creates the exception from an error without category or code.
     *
     * @param msgTmpl The mask of the message.
     * @param formatting Formatting arguments.
     * @return The RetryableException ready for throwing.
     */
    public static RetryableException createError(final String msgTmpl, final Object... formatting) {
        // Neither category nor code is set; buildDefault is used instead of build.
        return ErrorFactory2.create(newErrorBuilder(msgTmpl, formatting).buildDefault());
    }

    /**
     * Creates and returns the new RetryableException with the category and code given.
     *
     * @param ex The original exception cause, generally this is passed in from catch block.
     * @param category The ErrorCategory to be processed which the error belongs to.
     * @param code The error code number to be identifiable.
     * @param msgMask The mask of the message.
     * @param formatting Formatting arguments.
     * @return The RetryableException ready for throwing.
     */
    public static RetryableException errorWithCode(Exception ex, ErrorCategory category, int code, final String msgMask, final Object... formatting){
        // Uses wrapException with ex rather than create, unlike the other helpers.
        return ErrorFactory2.wrapException(ex, newErrorBuilder(msgMask, formatting).setCategory(category).setCode(code).build());
    }

    /**
     * Returns the localized text of a message.
     *
     * @param msg The message.
     * @return The localized message.
     */
    public static String localize(final String msg) {
        // One-argument static form; it always looks msg up under LOCALIZABLE.
        return INSTANCE.localize(MessageFormatter.LOCALIZABLE, msg);
    }

    /**
     * Creates and returns a new error for a SQL statement that cannot run.
     *
     * @param msgMask     The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error ready to be thrown.
     */
    public static RetryableException statementError(
            final String msgMask,
            final Object... formatting) {

        // No code is set here, unlike the category helpers above.
        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.STMT).build());
    }

    /**
     * Creates and returns a new error for an update that did not apply.
     *
     * @param msgMask     The pre-formatted error message.
     * @param formatting The formatting values.
     * @return The error ready to be thrown.
     */
    public static RetryableException updateError(
            final String msgMask,
            final Object... formatting) {

        // Same SQL category as sqlError, but no code is set.
        return ErrorFactory2.create(newErrorBuilder(msgMask, formatting).setCategory(ErrorCategory.SQL).build());
    }

    /**
     * Creates the exception of a function: the location is the function's name.
     *
     * @param location The name of the function.
     * @param msgMask The mask of the message.
     * @param formatting Formatting arguments.
     * @return The exception ready for throwing.
     */
    public static QueryException newError(final String location, final String msgMask, final Object... formatting) {
        // Returns a QueryException, not a RetryableException; location is passed through as given
        // and the message is formatted right away.
        return new QueryException(location, format(msgMask, formatting));
    }
}
