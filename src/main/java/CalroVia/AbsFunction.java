/*
 * Implements the ABS function: it returns a description string in the rsb:info markup and, when
 * evaluated, parses its single argument as a number and returns its absolute value as text.
 */
package CalroVia;

public class AbsFunction extends AbstractFunction implements FunctionInfo
{
	@Override
	public String getDescription()
	{
		return "<rsb:info title='ABS ( numeric_expression )' desc='Returns the absolute (positive) value of the specified numeric expression.'>" +
			"<ns prefix=SqlMath " + "       name=http://www.formatters.example/formatters/string" + " />" +
			"<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
			"<output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>" +
			"</rsb:info>";
	}

	@Override
	public String evaluate(String[] params) throws ServiceException
	{
		// Exactly one argument is accepted; zero or two or more raise the "set one parameter"
		// error before any parsing.
		if (params.length != 1)
		{
			throw ErrorFactory.newError("ABS", "You must set one parameter.",
					new Object[0]);
		}

		// tryParse writes the parsed value into this one-element array.
		double[] d = new double[1];
		if (!NumberParser.tryParse(params[0], d))
			NumberParser.reportInvalidNumber("ABS", params[0]);

		// Java's double-to-string conversion gives the text; for example, "-2" becomes "2.0" and
		// "-3.5" becomes "3.5".
		return Math.abs(d[0]) + "";
	}
}
