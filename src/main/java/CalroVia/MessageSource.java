/*
 * Contract for a keyed object that formats message text from a choice record and arguments.
 */
package CalroVia;

public interface MessageSource
{
    String formatMessage(ChoiceRecord choice, String[] args) throws ServiceException;

    String getKey();
}
