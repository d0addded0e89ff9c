package CalroVia;

import java.util.Map;
import java.util.Vector;

/**
 * A row of a result as a record: the value at each name's index (names: name to index), in the
 * order of the indexes; a schema row is marked "@isschema", and the extra attributes (if any)
 * follow the values.
 */
public class SchemaRow extends MapRecord
{
  public SchemaRow(boolean schema, Map names, Vector values, ChoiceRecord extra) throws ServiceException
  {
    String[] ordered = new String[values.size()];
    for (Object name : names.keySet()) {
      int index = (Integer) names.get(name);
      if (index < ordered.length) {
        ordered[index] = (String) name;
      }
    }
    for (int i = 0; i < ordered.length; i++) {
      if (ordered[i] != null) {
        setValue(ordered[i], (String) values.get(i));
      }
    }
    if (schema) {
      setValue("@isschema", "true");
    }
    if (extra != null) {
      for (String name : extra.getNames()) {
        setValue(name, extra.getValue(name));
      }
    }
  }
}
