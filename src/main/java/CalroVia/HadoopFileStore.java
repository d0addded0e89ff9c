package CalroVia;

class HadoopFileStore extends StoreWrapper {

  private DelegateContext config;
  private CalendarHelper calendarHelper = new CalendarHelper();
  private TextBuffer utf8Formatter = new TextBuffer();

  public HadoopFileStore(Object fileStore, Object wrappedObject, DelegateContext config) {
    super(fileStore, wrappedObject);
    this.config = config;
  }

  public String formatTimestamp(long timestampMs) {
    utf8Formatter.clear();
    try {
      calendarHelper.setTime(timestampMs);
      calendarHelper.format(utf8Formatter, "yyyy-MM-ddTHH:mm:ss.xxx'Z'");
    } catch (Exception ex) {
      utf8Formatter.appendNumber(timestampMs);
    }
    return utf8Formatter.getText();
  }

  public void setPath(String path) {
    applyPath(path);
  }

  public void setValue(String valueJson) {

    ValueNode newJsonTree = new ValueNode();
    try {
      parseJson(valueJson, newJsonTree);

      getValues().clear();
      getValues().add(newJsonTree);
    } finally {
    }

    storeValue(valueJson);
  }

  public boolean isValid(String value) {
    ValueNode node = new ValueNode();
    try {
      parseJson(value, node);
      return true;
    } catch (CodecException ex) {
      return false;
    }
  }

  public void setLabel(String label) {
    applyLabel(label);
  }

  public void setOwner(String owner) {
    applyOwner(owner);
  }

  public void setName(String name) {
    setPath(name);
  }

  public void copyFile(String sourcePath, String destinationDirectory) {
    TextBuffer destinationPath = new TextBuffer();
    destinationPath.assign(sourcePath);
    int pos = destinationPath.lastIndexOf('/');
    destinationPath.slice(0, pos + 1);

    destinationPath.append(destinationDirectory);

    copyTo(sourcePath, destinationPath.getText());
  }

  public void deleteFile(String path) {
    remove(path);
  }

  public void moveFile(String sourcePath, String destinationDirectory) {
    throw new CodecException(601, "CopyFile is not supported for HadoopDFS.");
  }
}
