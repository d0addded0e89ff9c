package CalroVia;

import java.math.BigDecimal;

/**
 * Reads the numbers the SQL functions take as text, and raises the error of one that is not a number.
 */
public class NumberParser {

   /**
    * Reads a decimal number (such as "-1.5" or "2E3") into result[0].
    *
    * @return false, and result unchanged, if the text is not a number
    */
   public static boolean tryParse(String value, double[] result) {
      if (value == null) return false;
      try {
         result[0] = new BigDecimal(value.trim()).doubleValue();
         return true;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   /**
    * Throws the error of a function whose argument is not a number.
    *
    * @param function the name of the function
    * @param value the argument
    */
   public static void reportInvalidNumber(String function, String value) throws QueryException {
      throw ErrorFactory.newError(function, "The value '{0}' of the function {1} is not a valid number.", value, function);
   }
}
