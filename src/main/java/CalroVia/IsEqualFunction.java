/*
 * Compares an attribute value with its first parameter as numbers and returns the second or third
 * parameter, which default to the strings true and false.
 */
package CalroVia;

import java.math.BigDecimal;

public class IsEqualFunction extends AttributeFormatter implements FunctionInfo {
	public IsEqualFunction() {
	}

	@Override
	public String getDescription() {
		String info = "<rsb:info title='[rss:attr | isequal(value[, ifequal][, ifnotequal])]' desc='Returns true (or ifequal) if the attribute value is equal to the parameter value, false (or ifnotequal) otherwise.'>"
				+ "<ns prefix=Math             name=http://www.scriptvendor.example/formatters/math />"
				+ "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />"
				+ "<input name='ifequal'    desc='The optional value returned if the attribute value is equal to the parameter value.' default='true'  />"
				+ "<input name='ifnotequal' desc='The optional value returned if the attribute value is not equal to the parameter value.' default='false' />"
				+ "<output desc='The string true/false or ifequal/ifnotequal as described.'/>"
				+ "</rsb:info>";
		return info;
	}

	@Override
	public String formatValue(String value, String[] params) throws ServiceException {
		// Only the comparison value is required; an empty parameter array fails here, before any
		// parsing.
		if (params.length < 1) {
			throw new ServiceException(StringUtils.getName(this), "You must set one parameter.");
		}
		String trueReturn = params != null && params.length > 1 ? params[1] : "true";
		String falseReturn = params != null && params.length > 2 ? params[2] : "false";

		// Both sides become BigDecimal values, so the comparison is numeric rather than textual;
		// BigDecimal.ZERO is passed to the parser as its fallback argument.
		BigDecimal valueNum = BigDecimalParser.parseBigDecimal(value, BigDecimal.ZERO);
		BigDecimal equalNum = BigDecimalParser.parseBigDecimal(params[0], BigDecimal.ZERO);

		// compareTo ignores scale, so an attribute of 2.0 against a parameter of 2 counts as equal
		// and yields params[1], or true when it is absent.
		return valueNum.compareTo(equalNum) == 0 ? trueReturn : falseReturn;
	}

}
