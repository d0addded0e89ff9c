package CalroVia;

import java.util.Vector;

/**
 * The Google Cloud Storage calls of a file system, through the JSON API: the buckets of the
 * project and the objects of the bucket in RemotePath (info, listing with Prefix, Delimiter and
 * the page token in Marker, create, delete, copy). The project and the Authorization header come
 * from the provider given as config. A listing goes into getFiles(), a page at a time: the first
 * page (no marker) starts it and each page sets the marker to the next page's token.
 */
abstract class AbstractFileSystem extends CloudRequestBase
{
  static final String API_URL = "https://storage.googleapis.com/storage/v1";
  static final String UPLOAD_URL = "https://storage.googleapis.com/upload/storage/v1";

  private final Object config;
  private String remotePath = "";
  private String prefix = "";
  private String delimiter = "";
  private String marker = "";
  private String nextMarker = "";
  private boolean usePrefix;
  private final Vector files = new Vector();

  protected AbstractFileSystem(Object session, Object config)
  {
    this.config = config;
  }

  /** The bucket the object calls go to. */
  public void setRemotePath(String bucket)
  {
    remotePath = bucket;
  }

  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  /** Whether a listing sends the prefix. */
  public void setUsePrefix(boolean usePrefix)
  {
    this.usePrefix = usePrefix;
  }

  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter;
  }

  /** The page token the next listing starts at ("" for the first page). */
  public void setMarker(String marker)
  {
    this.marker = marker;
  }

  /** The page token of the page after the last one listed, "" after the last page. */
  public String getNextMarker()
  {
    return nextMarker;
  }

  /** The FileInfo entries of the last listing: buckets, or the objects and folders (prefixes ending in the delimiter). */
  public Vector getFiles()
  {
    return files;
  }

  protected static int lengthOf(String value)
  {
    return value == null ? 0 : value.length();
  }

  public void getBucketInfo()
  {
    call("GET", bucketUrl(), null);
  }

  public void getObjectInfo(String name)
  {
    call("GET", objectUrl(name), null);
  }

  public void deleteObject(String name)
  {
    call("DELETE", objectUrl(name), null);
  }

  /** Deletes the object that stands for a folder: its name ending in "/". */
  public void removeFolder(String name)
  {
    deleteObject(name.endsWith("/") ? name : name + "/");
  }

  public void createBucket()
  {
    call("POST", API_URL + "/b?project=" + encode(project()), "{\"name\":\"" + StringUtils.escapeJson(remotePath) + "\"}");
  }

  public void deleteBucket()
  {
    call("DELETE", bucketUrl(), null);
  }

  /** Creates an empty object. */
  public void createObject(String name)
  {
    call("POST", UPLOAD_URL + "/b/" + encode(remotePath) + "/o?uploadType=media&name=" + encode(name), "");
  }

  /** Copies an object to another bucket and name, then deletes it. */
  public void moveObject(String name, String targetBucket, String targetName)
  {
    call("POST", objectUrl(name) + "/copyTo/b/" + encode(targetBucket) + "/o/" + encode(targetName), "");
    deleteObject(name);
  }

  public void listBuckets()
  {
    JsonReader json = call("GET", API_URL + "/b?project=" + encode(project()), null);
    files.clear();
    addEntries(json, "$['items']", "['name']");
  }

  public void listObjects()
  {
    UrlBuilder url = new UrlBuilder(bucketUrl() + "/o");
    if (usePrefix && prefix.length() > 0)
      url.addParam("prefix", prefix);
    if (delimiter.length() > 0)
      url.addParam("delimiter", delimiter);
    if (marker.length() > 0)
      url.addParam("pageToken", marker);
    else
      files.clear();
    JsonReader json = call("GET", url.toString(), null);
    addEntries(json, "$['prefixes']", "");
    addEntries(json, "$['items']", "['name']");
    json.select("$['nextPageToken']");
    nextMarker = json.getValue() == null ? "" : json.getValue();
    marker = nextMarker;
  }

  private void addEntries(JsonReader json, String array, String field)
  {
    json.select(array);
    int count = json.size();
    for (int i = 0; i < count; i++)
    {
      json.select(array + "[" + i + "]" + field);
      FileInfo file = new FileInfo();
      file.setPath(json.getValue());
      files.add(file);
    }
  }

  /**
   * Sends a request and reads its JSON response.
   *
   * @throws CodecException if the request fails or the response is an error
   */
  private JsonReader call(String method, String url, String body)
  {
    HttpRequest request = new HttpRequest();
    request.setUrl(url);
    request.setMethod(method);
    request.setBody(body);
    if (config instanceof AbstractFileProvider)
      request.setAuthorization(((AbstractFileProvider) config).getOAuthAuthorization());
    return load(request);
  }

  private String project()
  {
    return config instanceof AbstractFileProvider ? ((AbstractFileProvider) config).getGoogleProjectId() : "";
  }

  private String bucketUrl()
  {
    return API_URL + "/b/" + encode(remotePath);
  }

  private String objectUrl(String name)
  {
    return bucketUrl() + "/o/" + encode(name);
  }

  private static String encode(String value)
  {
    return StringUtils.urlEncode(value).replace("+", "%20");
  }
}
