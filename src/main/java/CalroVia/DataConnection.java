package CalroVia;

public interface DataConnection {

  public Record getTableSchema();
  public Record getColumnSchema();
  public Record getProcedureSchema();
  
  public int getRowCount(String tableName) throws ServiceException;
  public String getTableLabel(String tableName) throws ServiceException;
  public String getStringAt(String arg0, int arg1) throws ServiceException;
  public void renameColumn(String arg0, String arg1) throws ServiceException;
  public void setColumnWidth(String arg0, String arg1, int arg2) throws ServiceException;
  public void dropTable(String arg0) throws ServiceException;
  public Record getMetadataSchema();
  public void commit() throws ServiceException;
  public void addColumn(String arg0, String arg1) throws ServiceException;
  public String getComment(String arg0) throws ServiceException;
  public void selectTable(String arg0) throws ServiceException;
  
  public void setOptions(String tableName, Record options) throws ServiceException;
  public void setOptionsWithFlags(String tableName, Record options, RecordHandler flags) throws ServiceException;
  public void setOptionsWithFilter(String tableName,  Record options, RecordHandler flags, Record filter) throws ServiceException;
  public void setOptionsWithFilterAndOrder(String tableName, Record options, RecordHandler flags, Record filter, Record order) throws ServiceException;
  
  public void truncateTable(String tableName) throws ServiceException;
  public void insertRow(String arg0, Record arg1) throws ServiceException;
  public void insertRowWithFlags(String arg0, Record arg1, RecordHandler arg2) throws ServiceException;
  public void insertRowWithFilter(String arg0, Record arg1, RecordHandler arg2, Record arg3) throws ServiceException;
  public void insertRowWithFilterAndOrder(String arg0, Record arg1, RecordHandler arg2, Record arg3, Record arg4) throws ServiceException;
  public Record[] getRows(String arg0, Record arg1) throws ServiceException;
  public Record[] getRowsRange(String arg0, Record arg1, Record arg2) throws ServiceException;
  public Object getValue(String arg0);
  
  public void executeQuery(AuthConfigurer arg0) throws ServiceException;
  public void executeQueryWithParams(AuthConfigurer arg0, Record params) throws ServiceException;
  public void executeQueryWithFlags(AuthConfigurer arg0, Record arg1, RecordHandler arg2) throws ServiceException;
  public void executeQueryWithFilter(AuthConfigurer arg0, Record arg1, RecordHandler arg2, Record arg3) throws ServiceException;
  public Record[] executeUpdate(AuthConfigurer arg0, Record arg1) throws ServiceException;
  public Record[] executeBatch(AuthConfigurer arg0, Record arg1, Record arg2) throws ServiceException;
  
  public Object getProperty(String arg0) throws ServiceException;
  public void setProperty(String arg0, Object arg1) throws ServiceException;
  public Cursor getResultSet(AuthConfigurer arg0, Record arg1) throws ServiceException;
  public Cursor getColumnInfo(String arg0, Record arg1) throws ServiceException;
}
