package CalroVia;

public interface DataConnection {

  public ChoiceRecord getTableSchema();
  public ChoiceRecord getColumnSchema();
  public ChoiceRecord getProcedureSchema();
  
  public int getRowCount(String tableName) throws ServiceException;
  public String getTableLabel(String tableName) throws ServiceException;
  public String getStringAt(String arg0, int arg1) throws ServiceException;
  public void renameColumn(String arg0, String arg1) throws ServiceException;
  public void setColumnWidth(String arg0, String arg1, int arg2) throws ServiceException;
  public void dropTable(String arg0) throws ServiceException;
  public ChoiceRecord getMetadataSchema();
  public void commit() throws ServiceException;
  public void addColumn(String arg0, String arg1) throws ServiceException;
  public String getComment(String arg0) throws ServiceException;
  public void selectTable(String arg0) throws ServiceException;
  
  public void setOptions(String tableName, ChoiceRecord options) throws ServiceException;
  public void setOptionsWithFlags(String tableName, ChoiceRecord options, RecordHandler flags) throws ServiceException;
  public void setOptionsWithFilter(String tableName,  ChoiceRecord options, RecordHandler flags, ChoiceRecord filter) throws ServiceException;
  public void setOptionsWithFilterAndOrder(String tableName, ChoiceRecord options, RecordHandler flags, ChoiceRecord filter, ChoiceRecord order) throws ServiceException;
  
  public void truncateTable(String tableName) throws ServiceException;
  public void insertRow(String arg0, ChoiceRecord arg1) throws ServiceException;
  public void insertRowWithFlags(String arg0, ChoiceRecord arg1, RecordHandler arg2) throws ServiceException;
  public void insertRowWithFilter(String arg0, ChoiceRecord arg1, RecordHandler arg2, ChoiceRecord arg3) throws ServiceException;
  public void insertRowWithFilterAndOrder(String arg0, ChoiceRecord arg1, RecordHandler arg2, ChoiceRecord arg3, ChoiceRecord arg4) throws ServiceException;
  public ChoiceRecord[] getRows(String arg0, ChoiceRecord arg1) throws ServiceException;
  public ChoiceRecord[] getRowsRange(String arg0, ChoiceRecord arg1, ChoiceRecord arg2) throws ServiceException;
  public Object getValue(String arg0);
  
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
