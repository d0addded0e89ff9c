package CalroVia;

/**
 * Builds the records of a system table's rows, a column value at a time.
 */
interface RowBuilder
{
  RowBuilder set(String name, String value) throws ServiceException;

  /** The record of the values set since the last build. */
  ChoiceRecord build();
}
