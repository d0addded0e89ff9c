/*
 * Writes a schema script file named TableName.rsd into the location folder, built from the column
 * inputs of a DataConnection. createSchema checks the folder, the path and any existing file, then
 * assembles XML from a fixed header, getInfoAttributes and the subclass hooks getColumnsXml,
 * getOperationsXml and getMethodXml for each of GET, POST, MERGE and DELETE. createSchema sets the
 * context and connection fields, so getColumnDefinition and getColumnCount work only during or
 * after that call. The AffectedTables output is 1 when the file is written and 0 when it is
 * skipped.
 */
package CalroVia;

import java.io.File;
import java.io.IOException;

public abstract class SchemaScriptWriter
  implements AuthConfigurer
{
  public static final String LOCATION_KEY = "location";
  public static final String TABLE_NAME_KEY = "TableName";
  public static final String SCHEMA_NAME_KEY = "SchemaName";
  public static final String CATALOG_NAME_KEY = "CatalogName";
  public static final String CREATE_NOT_EXIST_KEY = "CreateNotExist";
  public static final String AFFECTED_TABLES_KEY = "AffectedTables";
  public static final String COLUMN_NAMES_KEY = "ColumnNames";
  public static final String COLUMN_DATA_TYPES_KEY = "ColumnDataTypes";
  public static final String COLUMN_SIZES_KEY = "ColumnSizes";
  public static final String COLUMN_SCALES_KEY = "ColumnScales";
  public static final String COLUMN_IS_KEYS_KEY = "ColumnIsKeys";
  public static final String COLUMN_IS_NULLS_KEY = "ColumnIsNulls";
  public static final String COLUMN_DEFAULTS_KEY = "ColumnDefaults";
  public static final String COLUMN_AUTO_INCREMENTS_KEY = "ColumnAutoIncrements";
  public static final String METHOD_GET = "GET";
  public static final String METHOD_POST = "POST";
  public static final String METHOD_MERGE = "MERGE";
  public static final String METHOD_DELETE = "DELETE";
  /**
   * This order sets the order of the method script blocks in the output.
   */
  public static final String[] METHODS = { "GET", "POST", "MERGE", "DELETE" };
  /**
   * Positions in the array returned by getColumnDefinition.
   */
  public static final int NAME_INDEX = 0;
  public static final int DATA_TYPE_INDEX = 1;
  public static final int SIZE_INDEX = 2;
  public static final int SCALE_INDEX = 3;
  public static final int IS_KEY_INDEX = 4;
  public static final int IS_NULL_INDEX = 5;
  public static final int DEFAULT_INDEX = 6;
  public static final int AUTO_INCREMENT_INDEX = 7;
  
  public SchemaScriptWriter() {}
  
  @Override
  public String getName()
  {
    return null;
  }
  
  protected DataConnection context;
  
  protected Connection2 connection;
  
  @Override
  public void execute(DataConnection context)
    throws ServiceException
  {
    createSchema(context);
  }
  
  public void createSchema(DataConnection context)
    throws ServiceException
  {
    this.context = context;
    connection = ((Connection2)context.getProperty("connection"));
    
    String location = context.getInputValue("location");
    String tableName = context.getInputValue("TableName");
    // For example, TableName Orders gives the file Orders.rsd.
    String file = tableName + "." + "rsd";
    String desc = "";
    boolean createNotExist = StringUtils.toBoolean(context.getInputValue("CreateNotExist"), false);
    
    String path = StringUtils.combinePath(location, file);
    if (!StringUtils.directoryExists(location)) {
      throw ExceptionFactory2.create(ErrorCategory.CORE, "The {0} folder does not exist.", new Object[] { location });
    }
    // Refuses a table name containing path parts, such as ../, that would place the file outside
    // the folder.
    if (!isWithinFolder(location, path)) {
      throw ExceptionFactory2.create(ErrorCategory.CORE, "The {0} file is not within the {1} folder.", new Object[] { path, location });
    }
    if (StringUtils.fileExists(path)) {
      // With CreateNotExist, an existing file is left as it is and reported as 0 affected tables;
      // without it, the call fails.
      if (createNotExist)
      {
        context.setOutputValue("AffectedTables", "0");
        context.commit();
        return;
      }
      throw ExceptionFactory2.create(ErrorCategory.CORE, "The {0} file exists.", new Object[] { path });
    }
    StringBuilder sb = new StringBuilder();
    sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:other=\"http://apiscript.com/ns?v1\">\n\n");
    // Only the table name is escaped; desc is always empty here.
    sb.append("  <api:info title=\"" + StringUtils.escapeXml(tableName) + "\" desc=\"" + desc + "\" other:version=\"20\" ");
    sb.append(getInfoAttributes());
    sb.append(">\n");
    sb.append("    <!-- You can modify the name, type, and column size here.  The name must match the values in the api:script block below -->\n");
    
    int columnCount = context.getRowCount("ColumnNames");
    // All eight column inputs must have the same row count, so that getColumnDefinition can read
    // row i from each of them.
    if ((columnCount != context.getRowCount("ColumnAutoIncrements")) || (columnCount != context.getRowCount("ColumnDataTypes")) || (columnCount != context.getRowCount("ColumnSizes")) || (columnCount != context.getRowCount("ColumnScales")) || (columnCount != context.getRowCount("ColumnIsKeys")) || (columnCount != context.getRowCount("ColumnIsNulls")) || (columnCount != context.getRowCount("ColumnDefaults"))) {
      throw ExceptionFactory2.create(ErrorCategory.CORE, "The count of attribute for columns does not match.");
    }
    sb.append(getColumnsXml());
    sb.append("  </api:info>\n\n");
    
    sb.append(getOperationsXml());
    
    for (int i = 0; i < METHODS.length; i++)
    {
      String method = METHODS[i];
      String xml = getMethodXml(method);
      // A method whose XML is null or empty gets no block.
      if (!StringUtils.isNullOrEmpty(xml))
      {
        sb.append("  <api:script method=\"").append(method).append("\">\n");
        sb.append(xml);
        sb.append("  </api:script>\n");
      }
    }
    sb.append("</api:script>");
    // Setting the output and committing are inside the try, so a failure there also becomes the
    // CORE error below.
    try
    {
      FileProtection.writeProtectedText(context, sb.toString(), path, 2, false);
      context.setOutputValue("AffectedTables", "1");
      context.commit();
    }
    catch (Exception e)
    {
      // The thrown error carries only the cause's message.
      throw ExceptionFactory2.create(ErrorCategory.CORE, "Writing CreateSchema script is failed. Error:{0}", new Object[] {
        StringUtils.getMessage(e) });
    }
  }
  
  protected String getInfoAttributes()
    throws ServiceException
  {
    return "";
  }
  
  private static boolean isWithinFolder(String folder, String path)
  {
    try
    {
      // Both paths are made absolute and canonical so that symbolic links and .. parts are
      // resolved before comparing; a null folder resolves to the current directory.
      File base = new File(folder == null ? "" : folder).getAbsoluteFile().getCanonicalFile();
      File target = new File(path).getAbsoluteFile().getCanonicalFile();
      // Walks up from the file's parent; for example, folder /a and path /a/b/t.rsd match at /a. A
      // target equal to the folder itself does not count.
      for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
        if (parent.equals(base)) {
          return true;
        }
      }
      return false;
    }
    catch (IOException e)
    {
      // An I/O error while resolving either path counts as outside the folder.
      return false;
    }
  }
  
  protected abstract String getColumnsXml()
    throws QueryException;
  
  protected abstract String getOperationsXml()
    throws QueryException;
  
  protected abstract String getMethodXml(String method)
    throws QueryException;
  
  protected String[] getColumnDefinition(int i)
    throws ServiceException
  {
    // Filled in the order given by the *_INDEX constants, reading row i of each column input.
    String[] result = new String[8];
    
    result[0] = context.getInputValueAt("ColumnNames", i);
    result[1] = context.getInputValueAt("ColumnDataTypes", i);
    result[2] = context.getInputValueAt("ColumnSizes", i);
    result[3] = context.getInputValueAt("ColumnScales", i);
    result[4] = context.getInputValueAt("ColumnIsKeys", i);
    result[5] = context.getInputValueAt("ColumnIsNulls", i);
    result[6] = context.getInputValueAt("ColumnDefaults", i);
    result[7] = context.getInputValueAt("ColumnAutoIncrements", i);
    
    return result;
  }
  
  protected int getColumnCount()
    throws ServiceException
  {
    return context.getRowCount("ColumnNames");
  }
}
