package CalroVia;

import java.util.Vector;

/**
 * The bucket calls of a folder tree, through the Backblaze B2 native API (v2): buckets by name
 * and key (bucketId), objects by name and key (fileId), with their status (B2's action). It signs
 * in with the Authorization header value of the provider given as context ("Basic" and the
 * application key id and key), then calls the API URL the sign-in returns. Listings go into
 * getListedObjects() a page at a time: the first page (no marker) starts it, and each page sets
 * the markers to where the next one starts.
 */
abstract class FolderTreeBase extends CloudRequestBase
{
  static final String AUTHORIZE_URL = "https://api.backblazeb2.com/b2api/v2/b2_authorize_account";

  private final Object context;
  private String apiUrl;
  private String accountId;
  private String token;
  private String uploadUrl;
  private String uploadToken;
  private String prefix = "";
  private String delimiter = "";
  private String marker = "";
  private String keyMarker = "";
  private String nextMarker = "";
  private String nextKeyMarker = "";
  private final Vector buckets = new Vector();
  private final Vector listedObjects = new Vector();

  protected FolderTreeBase(Object context, Object file)
  {
    this.context = context;
  }

  protected static int lengthOf(String value)
  {
    return value == null ? 0 : value.length();
  }

  /** Compares two texts (a null as ""). */
  protected static int compare(String a, String b)
  {
    return (a == null ? "" : a).compareTo(b == null ? "" : b);
  }

  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter;
  }

  /** The name the next listing starts at ("" for the first page). */
  public void setMarker(String marker)
  {
    this.marker = marker;
    this.keyMarker = "";
  }

  /** The name the page after the last one listed starts at, "" after the last page. */
  public String getNextMarker()
  {
    return nextMarker;
  }

  /** The key the page after the last one of listEntries starts at, "" after the last page. */
  public String getNextKeyMarker()
  {
    return nextKeyMarker;
  }

  /** The BucketEntry entries of the last listBuckets. */
  public Vector getBuckets()
  {
    return buckets;
  }

  /** The ObjectEntry entries of the last listing. */
  public Vector getListedObjects()
  {
    return listedObjects;
  }

  public void listBuckets()
  {
    JsonReader json = call("b2_list_buckets", "{\"accountId\":" + quote(account()) + "}");
    buckets.clear();
    json.select("$['buckets']");
    for (int i = 0, count = json.size(); i < count; i++)
    {
      buckets.add(new BucketEntry(value(json, "$['buckets'][" + i + "]['bucketName']"), value(json, "$['buckets'][" + i + "]['bucketId']")));
    }
  }

  /** Creates a bucket (of type allPrivate when no type is given) and returns its key. */
  public String createBucket(String name, String type)
  {
    JsonReader json = call("b2_create_bucket", "{\"accountId\":" + quote(account()) + ",\"bucketName\":" + quote(name)
        + ",\"bucketType\":" + quote(lengthOf(type) == 0 ? "allPrivate" : type) + "}");
    return value(json, "$['bucketId']");
  }

  public void deleteBucket(String bucket)
  {
    call("b2_delete_bucket", "{\"accountId\":" + quote(account()) + ",\"bucketId\":" + quote(bucket) + "}");
  }

  /** Makes the bucket the one uploads go to (fails if there is no such bucket). */
  public void selectBucket(String bucket)
  {
    JsonReader json = call("b2_get_upload_url", "{\"bucketId\":" + quote(bucket) + "}");
    uploadUrl = value(json, "$['uploadUrl']");
    uploadToken = value(json, "$['authorizationToken']");
  }

  /** Uploads an empty object of that name to the bucket. */
  public void createObject(String bucket, String name)
  {
    selectBucket(bucket);
    HttpRequest request = new HttpRequest();
    request.setUrl(uploadUrl);
    request.setMethod("POST");
    request.setAuthorization(uploadToken);
    request.setContentType("b2/x-auto");
    request.setBody("");
    request.getHeaders().put("X-Bz-File-Name", StringUtils.urlEncode(name).replace("+", "%20").replace("%2F", "/"));
    request.getHeaders().put("X-Bz-Content-Sha1", "da39a3ee5e6b4b0d3255bfef95601890afd80709");
    load(request);
  }

  /** Hides the object of that name: it is no longer listed by name. */
  public void deleteObject(String bucket, String name)
  {
    call("b2_hide_file", "{\"bucketId\":" + quote(bucket) + ",\"fileName\":" + quote(name) + "}");
  }

  public void renameObject(String bucket, String name)
  {
    throw new CodecException(601, "RenameFile is not supported for B2.");
  }

  public void copyObject(String key, String targetBucket, String targetName)
  {
    call("b2_copy_file", "{\"sourceFileId\":" + quote(key) + ",\"destinationBucketId\":" + quote(targetBucket)
        + ",\"fileName\":" + quote(targetName) + "}");
  }

  /** Deletes the version of an object of that key, found among the listed objects. */
  public void deleteKey(String key)
  {
    String name = "";
    for (Object entry : listedObjects)
    {
      if (((ObjectEntry) entry).getKey().equals(key))
        name = ((ObjectEntry) entry).getName();
    }
    call("b2_delete_file_version", "{\"fileName\":" + quote(name) + ",\"fileId\":" + quote(key) + "}");
  }

  /** Cancels an upload not finished. */
  public void abortUpload(String key)
  {
    call("b2_cancel_large_file", "{\"fileId\":" + quote(key) + "}");
  }

  public boolean objectExists(String bucket, String name)
  {
    JsonReader json = call("b2_list_file_names", "{\"bucketId\":" + quote(bucket) + ",\"startFileName\":" + quote(name) + ",\"maxFileCount\":1}");
    return name.equals(value(json, "$['files'][0]['fileName']"));
  }

  /** Lists a page of the objects of the bucket by name, with the prefix and delimiter. */
  public void listObjects(String bucket)
  {
    list("b2_list_file_names", bucket, "");
  }

  /** Lists a page of all the versions and unfinished uploads of the objects of the bucket. */
  public void listEntries(String bucket)
  {
    list("b2_list_file_versions", bucket, keyMarker.length() > 0 ? ",\"startFileId\":" + quote(keyMarker) : "");
  }

  private void list(String operation, String bucket, String more)
  {
    StringBuilder body = new StringBuilder("{\"bucketId\":" + quote(bucket));
    if (marker.length() > 0)
      body.append(",\"startFileName\":").append(quote(marker));
    else
      listedObjects.clear();
    if (prefix.length() > 0)
      body.append(",\"prefix\":").append(quote(prefix));
    if (delimiter.length() > 0)
      body.append(",\"delimiter\":").append(quote(delimiter));
    JsonReader json = call(operation, body.append(more).append('}').toString());
    json.select("$['files']");
    for (int i = 0, count = json.size(); i < count; i++)
    {
      String file = "$['files'][" + i + "]";
      listedObjects.add(new ObjectEntry(value(json, file + "['fileName']"), value(json, file + "['fileId']"), value(json, file + "['action']")));
    }
    nextMarker = value(json, "$['nextFileName']");
    nextKeyMarker = value(json, "$['nextFileId']");
    marker = nextMarker;
    keyMarker = nextKeyMarker;
  }

  private String account()
  {
    if (apiUrl == null)
    {
      HttpRequest request = new HttpRequest();
      request.setUrl(AUTHORIZE_URL);
      request.setMethod("GET");
      if (context instanceof AbstractFileProvider)
        request.setAuthorization(((AbstractFileProvider) context).getOAuthAuthorization());
      JsonReader json = load(request);
      accountId = value(json, "$['accountId']");
      token = value(json, "$['authorizationToken']");
      apiUrl = value(json, "$['apiUrl']");
    }
    return accountId;
  }

  /** Calls an operation of the API with a JSON body and reads its JSON response. */
  private JsonReader call(String operation, String body)
  {
    account();
    HttpRequest request = new HttpRequest();
    request.setUrl(apiUrl + "/b2api/v2/" + operation);
    request.setMethod("POST");
    request.setAuthorization(token);
    request.setBody(body);
    return load(request);
  }


  private static String value(JsonReader json, String path)
  {
    json.select(path);
    return json.getValue() == null ? "" : json.getValue();
  }

  private static String quote(String value)
  {
    return "\"" + StringUtils.escapeJson(value) + "\"";
  }
}
