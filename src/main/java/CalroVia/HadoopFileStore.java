/*
 * Wraps a file store with helpers for timestamps, JSON values and paths. Timestamps become
 * ISO-8601 style text ending in Z, JSON values are parsed before they are stored, and copies go to
 * a path built from the source's folder. Most setters hand straight on to the StoreWrapper base.
 */
package CalroVia;

class HadoopFileStore extends StoreWrapper {

  private DelegateContext config;
  private DateFormatter calendarHelper = new DateFormatter(1970, 1, 1, 0, 0, 0);
  private ByteBuffer2 utf8Formatter = new ByteBuffer2();

  public HadoopFileStore(Object fileStore, Object wrappedObject, DelegateContext config) {
    super(fileStore, wrappedObject);
    this.config = config;
  }

  public String formatTimestamp(long timestampMs) {
    utf8Formatter.clear();
    try {
      calendarHelper.setTime(timestampMs);
      utf8Formatter.append(calendarHelper.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    } catch (Exception ex) {
      // If formatting fails, the raw millisecond count is returned as text instead.
      utf8Formatter.setValue(timestampMs);
    }
    return utf8Formatter.getValue();
  }

  public void setPath(String path) {
    applyPath(path);
  }

  public void setValue(String valueJson) {

    JsonReader newJsonTree = new JsonReader();
    try {
      // Parsing comes first, so malformed JSON throws before the stored values are replaced or
      // storeValue runs.
      parseJson(valueJson, newJsonTree);

      getValues().clear();
      getValues().add(newJsonTree);
    } finally {
    }

    storeValue(valueJson);
  }

  public boolean isValid(String value) {
    JsonReader node = new JsonReader();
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
    ByteBuffer2 destinationPath = new ByteBuffer2();
    destinationPath.setValue(sourcePath);
    int pos = destinationPath.lastIndexOf('/');
    // Keeps the source up to and including its last slash, so "/data/in/a.csv" with "out" gives
    // "/data/in/out". A path with no slash keeps nothing, which leaves only destinationDirectory.
    destinationPath.keepRange(0, pos + 1);

    destinationPath.append(destinationDirectory);

    copyTo(sourcePath, destinationPath.getValue());
  }

  public void deleteFile(String path) {
    remove(path);
  }

  public void moveFile(String sourcePath, String destinationDirectory) {
    throw new CodecException(601, "CopyFile is not supported for HadoopDFS.");
  }
}
