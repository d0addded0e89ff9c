/*
 * Implements a CONCAT query function that publishes its signature as an info markup string and
 * evaluates by joining every argument with no separator.
 */
package CalroVia;

public class ConcatFunction extends AbstractFunction implements FunctionInfo {
	@Override
	public String getDescription() {
		return "<rsb:info title='CONCAT(string_value1, string_value2 [, string_valueN])' desc='Returns the string that is the concatenation of two or more string values.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='string_value1' desc='The first string to be concatenated.' req=true/><input name='string_value2' desc='The second string to be concatenated.' req=true/><input name='*' desc='The optional additional strings to be concatenated.' /><output desc='The concatenated string.' /></rsb:info>";
	}

	@Override
	public String evaluate(String[] values) throws QueryException {
		// Joins the arguments in order with an empty separator, so ("a", "b", "c") gives "abc".
		return StringUtils.join("", values);
	}
}
