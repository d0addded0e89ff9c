package CalroVia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDataExporter extends SchemaOperationBase implements AuthConfigurer {

  @Override
  public void execute(DataConnection c) throws ServiceException {
    String data = buildResult(c);
    String fileName = c.getAttribute("FileName");

    OutputStream outStream = (OutputStream) c.getObject("stream:FileStream");
    String returnData = "";

    if (!StringUtils.isNullOrEmpty(fileName)) {
      FileProtection.writeFile(c, data, fileName, 2, false);
    } else if (outStream == null) {
      returnData = StringUtils.urlEncode(data);
    } else {
      try {
        outStream.write(StringUtils.getBytes(data));
      } catch (IOException ioe) {
      }
    }

    c.setOutput("result", "success");
    c.setOutput("FileData", returnData);
    c.pushOutput();
  }

  private String buildResult(DataConnection c) throws ServiceException {
    Connection2 connection = (Connection2) c.getObject("connection");
    connection.checkConstraint("createschema", "CreateSchema");

    String tableName = c.getAttribute("TableName");

    String fileName = c.getAttribute("FileName");
    if (!StringUtils.isNullOrEmpty(fileName)) {
      connection.checkConstraint("diskio", "CreateSchema");
    }

    try {
      connection.setOption("_ignore_generateschemafiles", "true");
    } catch (Exception ignore) {
    }

    TableRecord table = super.prepareTable(appendProperty(ConnectionHelper.getTable(c, tableName, true), "other:isGeneratedTable", "true"), fileName);
    ColumnInfo[] columns = ConnectionHelper.getColumns((Connection2) connection, tableName);

    try {
      connection.setOption("_ignore_generateschemafiles", "false");
    } catch (Exception ignore) {
    }


    ChoiceRecord params = c.createRecord();
    for (String p : c.getInput().getAttributeNames("rsdattr:*")) {
      params.setAttribute(p.substring("rsdattr:".length()), c.getAttribute(p));
    }

    boolean simplifyNames = StringUtils.toBoolean(c.getAttribute("SimplifyNames"), true);
    if (simplifyNames) simplifyNames = StringUtils.toBoolean(connection.getProperty("UseSimpleNames"), true);

    return ConnectionHelper.generateSchema(table, columns, params, c.getAttribute("GetOp"), c.getAttribute("PostOp"), c.getAttribute("MergeOp"), c.getAttribute("DeleteOp"), c.getAttribute("GetDeletedOp"), simplifyNames);
  }


  private static TableRecord appendProperty(TableRecord table, String name, String value) {
    List<String> otherprops = new ArrayList<String>();
    for (String propname : table.getPropertyNames()) {
      String propvalue = table.getProperty(propname);
      otherprops.add(propname.toLowerCase());
      otherprops.add(propvalue);
    }
    otherprops.add(name);
    otherprops.add(value);

    return new TableRecord(table.getName(), table.getCatalog(), table.getSchema(), table.getDescription(), table.getType(), table.getLabel(), table.getOwner(), otherprops);
  }

}
