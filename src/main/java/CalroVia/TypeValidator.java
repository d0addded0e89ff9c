/*
 * Checks whether a value can be converted to a column's SQL type and reports a failure result
 * instead of throwing. The shared instance takes the type from the column's type name and checks
 * only String values. An instance from forType uses its fixed type and checks values of any kind.
 */
package CalroVia;

public class TypeValidator implements HandlerFactory {
    
    private static final TypeValidator INSTANCE = new TypeValidator();
    
    // -99 means the type is taken from the field definition
    private int type = -99;
    
    private TypeValidator() {
    }
    
    private TypeValidator(int type) {
        this.type = type;
    }

    public static TypeValidator getInstance() {
        return INSTANCE;
    }
    
    public static TypeValidator forType(int type) {
        return new TypeValidator(type);
    }

    @Override
    public ValidationResult create(ColumnInfo c, Object value, ValueConverter converter) throws ServiceException {
        String typeName = c.getTypeName();
        if((value instanceof String) || this.type != -99) {
            // A column with an empty type name always passes.
            if(!StringUtils.isNullOrEmpty(typeName)) {
                int dataType = this.type != -99 ? this.type : NumberUtils.toSqlType(typeName);
                // Type code 12 and the -99 marker skip conversion, so those values pass.
                if(dataType != 12 && dataType != -99) {
                    try {
                        converter.convert(value, dataType, -1);
                    } catch(ServiceException ex) {
                        return ValidationResult.failure("Invalid value '" + value + "' for the type '" + typeName + "'.");
                    }
                }
            }
        }
        return ValidationResult.success();
    }
}
