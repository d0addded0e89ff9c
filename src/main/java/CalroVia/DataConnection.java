/*
 * Declares the data channel that a table source works through. Values are read from an input
 * record by name, or by name and row index, and are written to an output record; commit hands on
 * each completed output row. ChoiceRecord serves alike as input, output, options, filter and
 * order. Most operations declare ServiceException. The table metadata source in this document
 * builds each row by calling copyFrom(null) on getOutput(), setting values with setOutputValue,
 * and then calling commit.
 */
package CalroVia;

public interface DataConnection {

  public ChoiceRecord getInput();
  public ChoiceRecord getOutput();
  public ChoiceRecord getDefaultItem();
  
  public int getRowCount(String name) throws ServiceException;
  public String getInputValue(String name) throws ServiceException;
  public String getInputValueAt(String name, int index) throws ServiceException;
  public void setOutputValue(String name, String value) throws ServiceException;
  public void setOutputValueAt(String name, String value, int index) throws ServiceException;
  public void clearOutputValues(String prefix) throws ServiceException;
  public ChoiceRecord newRecord();
  /**
   * In ServiceNowTableMetadata every metadata row ends with this call, made after all output
   * values of that row are set.
   */
  public void commit() throws ServiceException;
  public void appendOutputValue(String name, String value) throws ServiceException;
  public String resolvePath(String path) throws ServiceException;
  public void setOutputItem(String itemName) throws ServiceException;
  
  /**
   * Each setOptions overload adds one argument to the one before it: first a RecordHandler for
   * flags, then a filter record, then an order record.
   */
  public void setOptions(String tableName, ChoiceRecord options) throws ServiceException;
  public void setOptionsWithFlags(String tableName, ChoiceRecord options, RecordHandler flags) throws ServiceException;
  public void setOptionsWithFilter(String tableName,  ChoiceRecord options, RecordHandler flags, ChoiceRecord filter) throws ServiceException;
  public void setOptionsWithFilterAndOrder(String tableName, ChoiceRecord options, RecordHandler flags, ChoiceRecord filter, ChoiceRecord order) throws ServiceException;
  
  public void clearItem(String itemName) throws ServiceException;
  /**
   * insertRow widens in the same way, adding flags, a filter and an order record in turn.
   */
  public void insertRow(String arg0, ChoiceRecord arg1) throws ServiceException;
  public void insertRowWithFlags(String arg0, ChoiceRecord arg1, RecordHandler arg2) throws ServiceException;
  public void insertRowWithFilter(String arg0, ChoiceRecord arg1, RecordHandler arg2, ChoiceRecord arg3) throws ServiceException;
  public void insertRowWithFilterAndOrder(String arg0, ChoiceRecord arg1, RecordHandler arg2, ChoiceRecord arg3, ChoiceRecord arg4) throws ServiceException;
  public ChoiceRecord[] getRows(String arg0, ChoiceRecord arg1) throws ServiceException;
  public ChoiceRecord[] getRowsRange(String arg0, ChoiceRecord arg1, ChoiceRecord arg2) throws ServiceException;
  public Object getValue(String arg0);
  
  /**
   * The executeQuery overloads likewise add a parameter record, then a handler, then a filter.
   */
  public void executeQuery(AuthConfigurer arg0) throws ServiceException;
  public void executeQueryWithParams(AuthConfigurer arg0, ChoiceRecord params) throws ServiceException;
  public void executeQueryWithFlags(AuthConfigurer arg0, ChoiceRecord arg1, RecordHandler arg2) throws ServiceException;
  public void executeQueryWithFilter(AuthConfigurer arg0, ChoiceRecord arg1, RecordHandler arg2, ChoiceRecord arg3) throws ServiceException;
  public ChoiceRecord[] executeUpdate(AuthConfigurer arg0, ChoiceRecord arg1) throws ServiceException;
  public ChoiceRecord[] executeBatch(AuthConfigurer arg0, ChoiceRecord arg1, ChoiceRecord arg2) throws ServiceException;
  
  public Object getProperty(String arg0) throws ServiceException;
  public void setProperty(String arg0, Object arg1) throws ServiceException;
  public Cursor getResultSet(AuthConfigurer arg0, ChoiceRecord arg1) throws ServiceException;
  public Cursor getColumnInfo(String arg0, ChoiceRecord arg1) throws ServiceException;
}
