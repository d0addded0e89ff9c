/*
 * Implements the ACOS formatter. evaluate requires exactly one parameter and parses it into a
 * double through NumberParser, handing an unparsable argument to reportInvalidNumber. It returns
 * the arc cosine in radians as a string, or null outside -1..1, and getDescription supplies the
 * help markup.
 */
package CalroVia;

public class AcosFunction extends AbstractFunction implements FunctionInfo {

    @Override
    public String getDescription() {
        return "<rsb:info title='ACOS ( float_expression )' desc='Returns the arc cosine, the angle in radians whose cosine is the specified float expression.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='float_expression' desc='The float expression that specifies the cosine of the angle to be returned. Values outside the range from -1 to 1 return null.' req=true /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws ServiceException {
        double[] out = new double[1];
        if (params.length != 1)
            throw ErrorFactory.newError("ACOS", "You must set one parameter.");
        if (!NumberParser.tryParse(params[0], out))
            NumberParser.reportInvalidNumber("ACOS", params[0]);
        // Both float casts are exact, so 1.0 passes and returns "0.0", while 1.5 or -1.01 returns
        // null instead of computing NaN.
        if ((float)-1.0 > out[0] || out[0] > (float)1.0)
            return null;
        return "" + Math.acos(out[0]);
    }
}
