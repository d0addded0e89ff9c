package CalroVia;

/**
 * Abstract attribute value formatter that also provides a <code>formatValues</code> function
 * with simple checks on the input parameters.
 */
public abstract class AttributeFormatter {
   
    /**
     * Formats the string value of an attribute.
     * 
     * @param value the source value.
     * @param parameters optional parameters for the formatter.
     * @return a formatted value.
     * @throws ServiceException
     */
    public abstract String formatValue(String value, String[] parameters) throws ServiceException;
    
    /**
     * <p>Formats the single element of the provided <code>values</code>.</p>
     * <p>Requires exactly one element in the <code>values</code> array.</p>
     * 
     * @param values The values that need to be formatted.
     * @param parameters Optional parameters for the formatter.
     * @return The formatted value.
     * @throws ServiceException if the array does not hold exactly one value, or formatting fails.
     */
    public String formatValues(String[] values, String[] parameters) throws ServiceException {
        
        try {
            // Sanity checks
            if (values.length > 1) {
                throw new ServiceException(StringUtils.getName(this), "This formatter accepts only single valued attributes.");
            }
            if (values.length < 1) {
                throw new ServiceException(StringUtils.getName(this), "Attribute value is required.");
            }
            
            // Format the value.
            return formatValue(values[0], parameters);

        } catch (Exception e) {
            throw new ServiceException(StringUtils.getName(this), StringUtils.getMessage(e));
        }
    }
}
