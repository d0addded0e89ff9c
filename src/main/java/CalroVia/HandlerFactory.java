/*
 * Factory contract that builds a ValidationResult from column info, an original response and a
 * value converter.
 */
package CalroVia;

public interface HandlerFactory {
  ValidationResult create(ColumnInfo context, Object originalResponse, ValueConverter valueConverter) throws ServiceException;
}
