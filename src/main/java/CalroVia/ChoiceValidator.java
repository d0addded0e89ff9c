package CalroVia;

import java.util.HashMap;

public class ChoiceValidator extends AbstractTableSource implements RecordHandler {

  private final HashMap<String, HashMap<String, HashMap>> choiceCache;
  private final String tableName;
  private HashMap<String, HashMap> valuesByField;
  private String[] valueColumns;
  private String[] labelColumns;
  private boolean checkValues;
  private boolean checkLabels;

  @SuppressWarnings("unchecked")
  public ChoiceValidator(DataConnection conn, String name) throws ServiceException {
    configure(conn);
    this.tableName = StringUtils.normalize(name);
    Object retVal = MetaDataUtils.getValueFromConnection(connection,
        "ColumnValuesStoredItem");
    if (retVal == null) {
      choiceCache = new HashMap();
    } else {
      choiceCache = (HashMap<String, HashMap<String, HashMap>>) retVal;
      if (choiceCache.containsKey(tableName)) {
        this.valuesByField = choiceCache.get(tableName);
      }
    }
  }

  protected void loadChoices() throws ServiceException {
    // Check if it's been loaded before
    if (choiceCache != null && choiceCache.containsKey(tableName)) {
      return;
    }

    valuesByField = new HashMap<String, HashMap>();
    choiceCache.put(tableName, valuesByField);
    MetaDataUtils.setValueOnConnection(connection,
        "ColumnValuesStoredItem", choiceCache);

    // The choice values for the columns
    checkValues = (displayMode == ChoiceMode.NONE) || (displayMode == ChoiceMode.FALSE)
        || (displayMode == ChoiceMode.ALL);

    // The labels - the display values for the columns
    checkLabels = (displayMode == ChoiceMode.TRUE) || (displayMode == ChoiceMode.ALL);

    // Extract the base url to the scoped table set.
    String baseUrl = record.getValue("baseurl");
    int ix = baseUrl.indexOf("/table");
    if (ix != -1) {
      baseUrl = baseUrl.substring(0, ix);
    }

    // Build up the url necessary to get the meta data for this table.
    String url = baseUrl + "/ui/meta/" + tableName;

    // Set up the request settings.
    record.setValue("url", url);
    record.setValue("baseurl", baseUrl);
    record.setValue("requesttype", "get");
    record.setValue("repeatelementxpath", "/json/result/columns/*");

    // Call the web service function
    serviceConnection.executeQueryWithFlags(new ServiceRequest(serviceConnection), record, this);
  }

  @Override
  public void handle(ChoiceRecord record) throws ServiceException {
    if (record.findNames("choices*_value").length == 0) {
      return;
    }
    if (valueColumns == null || record.findNames("choices*_value").length != valueColumns.length) {
      valueColumns = StringUtils.toStringArray(
          record.findNames("choices*_value"));
      labelColumns = StringUtils.toStringArray(
          record.findNames("choices*_label"));
    }

    String name = StringUtils.normalize(record.getValue("name"));
    for (int i = 0; i < valueColumns.length; i++) {
      String value = null;
      if (checkValues) {
        // Get the value (database) value for the column
        value = record.getValue(valueColumns[i]);
        cacheChoice(name, StringUtils.normalize(value));
      }

      if (checkLabels) {
        // Get the label (display) value for the column
        String label = record.getValue(labelColumns[i]);
        if (!StringUtils.equals(value, label)) {
          // The label differs from the value, so add it as well.
          cacheChoice(name, label);
        }
      }
    }
  }

  private void cacheChoice(String columnName, String value) {
    HashMap<String, Boolean> values = valuesByField.get(columnName);
    if (values == null) {
      values = new HashMap<String, Boolean>();
      valuesByField.put(columnName, values);
    }

    // The choices can contain duplicate values, so only add the value
    // if there isn't already a choice for it.
    if (value != null && !values.containsKey(value)) {
      values.put(value, true);
    }
  }

  @SuppressWarnings("rawtypes")
  protected void validateChoice(String settingName, String columnName, String value)
      throws RetryableException {
    if (valuesByField == null || !valuesByField.containsKey(columnName)) {
      return;
    }
    HashMap values = valuesByField.get(columnName);
    if ((values != null) && (values.size() > 0)) {
      // Check and see if this value is in our list of choices.
      // First try a straight simple get
      if (!values.containsKey(value)) {
        // Didn't find it like that. Try the normalized value.
        if (!values.containsKey(StringUtils.normalize(value))) {
          throw ErrorFactory.createError(
              "['{0}'] is not a valid value for '{1}'. "
                  + "Possible values include, [{2}].",
              value,
              settingName,
              joinChoices(values));
        }
      }
    }
  }

  @SuppressWarnings("rawtypes")
  private String joinChoices(HashMap values) {
    // Join up the sorted options as a quoted, comma separated list.
    String[] sortedValues = StringUtils.sortedKeys(values, true);
    StringBuilder retVal = new StringBuilder();
    for (String sortedValue : sortedValues) {
      if (retVal.length() > 0) {
        retVal.append(",");
      }
      retVal.append("'").append(sortedValue).append("'");
    }

    return retVal.toString();
  }
}
