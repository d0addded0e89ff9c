package CalroVia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the operations that write a table's schema file (CreateSchema).
 */
public abstract class SchemaOperationBase {

  public String getName() {
    return null;
  }

  /**
   * The table as its schema file describes it: a file (such as CartItems.rsd) names the table
   * after itself; without a file the table keeps its name.
   */
  protected TableRecord prepareTable(TableRecord table, String fileName) {
    if (StringUtils.isNullOrEmpty(fileName)) {
      return table;
    }
    String name = new File(fileName).getName();
    if (name.lastIndexOf('.') > 0) {
      name = name.substring(0, name.lastIndexOf('.'));
    }
    List<String> attributes = new ArrayList<String>();
    for (String attribute : table.getAttributeNames()) {
      attributes.add(attribute);
      attributes.add(table.getAttribute(attribute));
    }
    return new TableRecord(name, table.getCatalog(), table.getSchema(), table.getDescription(), table.getType(), table.getLabel(), table.getOwner(), attributes);
  }
}
