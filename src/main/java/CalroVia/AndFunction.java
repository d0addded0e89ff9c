package CalroVia;

/**
 * Returns "true" when both the value and the first parameter are true, otherwise "false".
 */
public class AndFunction extends AttributeFormatter implements  FunctionInfo {
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | and(value)]' desc='Returns the AND of two values.  The values provided on each side must be 1/0, yes/no or true/false.'><ns prefix=Math             name=http://www.formatters.example/formatters/math /><input name='value' desc='The boolean value to compare by.' required='true' /><output desc='The binary AND of the two inputs.'/></rsb:info>";
    }

    @Override
    public String formatValue(String value, String[] parameters) throws ServiceException {
        // Only parameters[0] is used; any extra parameters are ignored.
        if (parameters.length < 1)
            throw new ServiceException(StringUtils.getName(this), "You must provide one parameter.");

        // A false or unparseable value returns "false" at once, so the parameter is never read; a
        // parse failure never raises an error.
        try {
            // See if the provided value is true.
            if (!StringUtils.toBoolean(value, false))
                return "false";
        }
        catch (Exception e) { return "false"; }

        // An unparseable parameter also yields "false".
        try {
            // See if the first parameter is true.
            if (StringUtils.toBoolean(parameters[0], false))
                return "true";
            else return "false";
        }
        catch (Exception e) { return "false"; }
    }
}
