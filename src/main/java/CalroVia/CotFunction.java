/*
 * Computes the cotangent of one numeric string argument as cosine divided by sine and returns it
 * as a string, while getDescription supplies the function's metadata markup.
 */
package CalroVia;

public class CotFunction extends AbstractFunction implements FunctionInfo {
  
  @Override
  public String getDescription() {
    return "<rsb:info title='COT ( float_expression )' desc='Returns the trigonometric cotangent of the angle in radians specified by float_expression.'>" + "<ns prefix=SqlMath        name=" + "http://www.vendor.example/formatters/string" + " />" + "<input name='float_expression' desc='The float expression of the angle in radians.' "
        + "required='true' />" + "<output desc='Returns the trigonometric cotangent of the angle in radians.' xs:type='double'/>" + "</rsb:info>";
  }
  
  @Override
  public String evaluate(String[] values) throws QueryException {
    if (values.length < 1) {
      throw ErrorFactory.newError("COT", "You must set one parameter.", new Object[0]);
    }
    // tryParse writes the parsed number into this one-element array and reports success through
    // its return value.
    double[] result = new double[1];
    if (!NumberParser.tryParse(values[0], result)) {
      NumberParser.reportInvalidNumber("COT", values[0]);
    }
    // This is plain double division: at angle 0, cos is 1 and sin is 0, so the result is Infinity
    // rather than an exception.
    double cotValue = Math.cos(result[0]) / Math.sin(result[0]);
    return "" + cotValue;
  }
}
