/*
 * Implements TRUNC. It converts the first argument to BigDecimal and cuts it to the scale given by
 * an optional second argument, rounding toward zero. A null first argument gives null, and any
 * other type outside the handled numeric types and strings raises an error.
 */
package CalroVia;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TruncateFunction extends SqlFunction
{
    @Override
    public Object evaluate(final EvaluationContext context, final Object[] args) throws Exception {
        this.validateArguments(args);
        if (this.isNull(args[0])) {
            return null;
        }
        int scale;
        if (args.length > 1) {
            // A scale that cannot be parsed becomes 0. A negative scale truncates left of the
            // decimal point, so TRUNC(1234.5, -2) gives 1.2E+3.
            scale = StringUtils.toInt(StringUtils.valueOf(args[1]), 0);
        }
        else {
            scale = 0;
        }
        Object decimal;
        if (args[0] instanceof BigDecimal) {
            decimal = (BigDecimal)args[0];
        }
        else if (args[0] instanceof String) {
            decimal = new BigDecimal((String)args[0]);
        }
        else if (args[0] instanceof Double) {
            // valueOf goes through Double.toString, so 2.675 stays 2.675 instead of its exact
            // binary value, and TRUNC(2.675, 2) gives 2.67.
            decimal = BigDecimal.valueOf((double)args[0]);
        }
        else if (args[0] instanceof Float) {
            // A float also goes through its string form, for the same reason.
            decimal = new BigDecimal(Float.toString((float)args[0]));
        }
        else if (args[0] instanceof Long) {
            decimal = new BigDecimal((long)args[0]);
        }
        else if (args[0] instanceof Integer) {
            decimal = new BigDecimal((int)args[0]);
        }
        else {
            if (!(args[0] instanceof Short)) {
                throw ErrorFactory.newError("Function", ErrorFactory.localize("The parameter is not a numeric."), new Object[0]);
            }
            decimal = new BigDecimal((short)args[0]);
        }
        // Rounding DOWN moves toward zero on both signs: -1.79 with scale 1 becomes -1.7.
        return ((BigDecimal)decimal).setScale(scale, RoundingMode.DOWN);
    }
    
    public TruncateFunction() {
        super("TRUNC", 3, 1, 2);
    }
}
