/*
 * Contract for rendering a ChoiceRecord row as text, plus a label and description.
 */
package CalroVia;

public interface FeedFormatter {
   String formatWithParams(ChoiceRecord row, String[] typeParam) throws ServiceException;
   String formatValue(ChoiceRecord row) throws ServiceException;
   public String getLabel() throws ServiceException;
   public String getDescription();
}
