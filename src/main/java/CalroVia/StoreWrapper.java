package CalroVia;

import java.util.Vector;

/**
 * A file of a Hadoop file system, through WebHDFS: its path, label and owner (the user the
 * requests are made as), the JSON value stored in it (kept parsed in getValues()), and the
 * renaming and deleting of files. The file store given is the name node's address
 * ("http://host:9870").
 */
abstract class StoreWrapper extends CloudRequestBase
{
  private final String address;
  private String path = "";
  private String label = "";
  private String owner = "";
  private final Vector values = new Vector();

  protected StoreWrapper(Object fileStore, Object wrappedObject)
  {
    address = String.valueOf(fileStore);
  }

  protected void applyPath(String path)
  {
    this.path = path;
  }

  protected void applyLabel(String label)
  {
    this.label = label;
  }

  protected void applyOwner(String owner)
  {
    this.owner = owner;
  }

  /** The parsed values of the file. */
  public Vector getValues()
  {
    return values;
  }

  /**
   * Reads a JSON text into the reader.
   *
   * @throws CodecException if the text is not JSON
   */
  protected void parseJson(String json, JsonReader node)
  {
    node.load(json);
    try
    {
      node.validate();
    }
    catch (ServiceException e)
    {
      throw new CodecException(e);
    }
  }

  /** Writes the text as the file's content (WebHDFS CREATE, then the content to the data node it names). */
  protected void storeValue(String json)
  {
    JsonReader location = call("PUT", url(path, "CREATE") + "&overwrite=true&noredirect=true", null);
    location.select("$['Location']");
    call("PUT", location.getValue(), json);
  }

  /** Renames a file (WebHDFS RENAME). */
  protected void copyTo(String sourcePath, String destinationPath)
  {
    call("PUT", url(sourcePath, "RENAME") + "&destination=" + StringUtils.urlEncode(destinationPath), null);
  }

  /** Deletes a file (WebHDFS DELETE). */
  protected void remove(String path)
  {
    call("DELETE", url(path, "DELETE"), null);
  }

  private String url(String path, String op)
  {
    return address + "/webhdfs/v1" + (path.startsWith("/") ? "" : "/") + path + "?op=" + op
        + (owner.length() > 0 ? "&user.name=" + StringUtils.urlEncode(owner) : "");
  }

  private JsonReader call(String method, String url, String body)
  {
    HttpRequest request = new HttpRequest();
    request.setUrl(url);
    request.setMethod(method);
    request.setBody(body);
    return load(request);
  }
}
