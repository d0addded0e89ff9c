package CalroVia;

/**
 * The base of the SQL scalar functions (ABS, ACOS, CONCAT, COT, DATETIME2FROMPARTS, ...). They are
 * registered as formatters (rssbus.formatters.&lt;name&gt;) and loaded by name through ExtensionLoader;
 * each computes its value from the text of its arguments.
 */
public abstract class AbstractFunction implements FunctionInfo {

   /**
    * @param params the values of the arguments as text (null for NULL)
    * @return the value of the function as text
    * @throws ServiceException if the arguments do not fit the function
    */
   public abstract String evaluate(String[] params) throws ServiceException;
}
