/*
 * Builds a schema text for one table from the connection's table record, the table's column
 * statistics and any rsdattr:-prefixed inputs. It then sends the text to one of three places: a
 * protected file when FileName is given, the filestream property when that is set, or otherwise
 * URL-encoded in the FileData output. execute calls buildResult before anything is written, so the
 * constraint checks run first. buildResult turns a connection option on around the record lookup
 * and the column-statistics call.
 */
package CalroVia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDataExporter extends SchemaOperationBase implements AuthConfigurer {

  @Override
  public void execute(DataConnection c) throws ServiceException {
    String data = buildResult(c);
    String fileName = c.getInputValue("FileName");

    OutputStream outStream = (OutputStream) c.getProperty("stream:filestream");
    String returnData = "";

    if (!StringUtils.isNullOrEmpty(fileName)) {
      // File output takes precedence over the stream. In both the file and stream cases, FileData
      // is returned empty.
      FileProtection.writeProtectedText(c, data, fileName, 2, false);
    } else if (outStream == null) {
      returnData = StringUtils.urlEncode(data);
    } else {
      try {
        outStream.write(StringUtils.getBytes(data));
      } catch (IOException ioe) {
        throw new ServiceException("CreateSchema", "The schema could not be written: " + ioe.getMessage(), ioe);
      }
    }

    c.getOutput().copyFrom(null); // the column rows of the table came through the output row
    c.setOutputValue("Result", "success");
    c.setOutputValue("FileData", returnData);
    c.commit();
  }

  private String buildResult(DataConnection c) throws ServiceException {
    Connection2 connection = (Connection2) c.getProperty("connection");
    // Schema creation is always checked. The disk I/O check is added only when a file name is
    // given.
    connection.checkConstraint("createschema", "CreateSchema");

    String tableName = c.getInputValue("TableName");

    String fileName = c.getInputValue("FileName");
    if (!StringUtils.isNullOrEmpty(fileName)) {
      connection.checkConstraint("diskio", "CreateSchema");
    }

    try {
      // The option is set to true for the record lookup and stats call and back to false
      // afterwards. Failures to set it are ignored.
      connection.setOption("_ignore_generateschemafiles", "true");
    } catch (Exception ignore) {
    }

    TableRecord table = super.prepareTable(appendProperty(ConnectionHelper.findRecord(connection, tableName, true), "other:isGeneratedTable", "true"), fileName);
    ColumnInfo[] columns = ConnectionHelper.getQueryStats(c, tableName).getColumns().toArray(new ColumnInfo[0]);

    try {
      connection.setOption("_ignore_generateschemafiles", "false");
    } catch (Exception ignore) {
    }


    ChoiceRecord params = new MapRecord();
    // Each input named rsdattr:X becomes parameter X, e.g. rsdattr:foo=1 gives foo=1.
    for (String p : c.getInput().findNames("rsdattr:*")) {
      params.setValue(p.substring("rsdattr:".length()), c.getInputValue(p));
    }

    // Names are simplified only when both the SimplifyNames input and the connection's
    // UseSimpleNames property are true or absent, since each defaults to true.
    boolean simplifyNames = StringUtils.toBoolean(c.getInputValue("SimplifyNames"), true);
    if (simplifyNames) simplifyNames = StringUtils.toBoolean(connection.getProperty("UseSimpleNames"), true);

    return ConnectionHelper.generateSchema(table, columns, params, c.getInputValue("GetOp"), c.getInputValue("PostOp"), c.getInputValue("MergeOp"), c.getInputValue("DeleteOp"), c.getInputValue("GetDeletedOp"), simplifyNames);
  }


  /**
   * Rebuilds the record with its attributes as a flat name, value, name, value list. Existing
   * names are lowercased, and the extra pair is appended last without changing its case.
   */
  private static TableRecord appendProperty(TableRecord table, String name, String value) {
    List<String> otherprops = new ArrayList<String>();
    for (String propname : table.getAttributeNames()) {
      String propvalue = table.getAttribute(propname);
      otherprops.add(propname.toLowerCase());
      otherprops.add(propvalue);
    }
    otherprops.add(name);
    otherprops.add(value);

    return new TableRecord(table.getName(), table.getCatalog(), table.getSchema(), table.getDescription(), table.getType(), table.getLabel(), table.getOwner(), otherprops);
  }

}
