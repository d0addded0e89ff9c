package CalroVia;

/**
 * Folder tree over bucket storage that keeps a registry of bucket paths.
 */
class ZipFolderTree extends FolderTreeBase
{
  // Buffer used for path normalization.
  private ByteBuffer2 pathBuffer = new ByteBuffer2();

  // For last modified date formatting
  private DateFormatter calendar = new DateFormatter(1970, 1, 1, 0, 0, 0);
  /**
   * Reused across calls. Each call overwrites the previous content, so keep the returned String,
   * not the buffer.
   */
  private ByteBuffer2 timestampBuffer = new ByteBuffer2();

  // Path registry: keys and normalized paths share the same index.
  private IntegerList registeredKeys = new IntegerList();
  /**
   * Parallel lists: index i of registeredKeys belongs to index i of registeredPaths. registerPath
   * and removeKey always change both together.
   */
  private IntegerList registeredPaths = new IntegerList();

  // Set while listDirectory looks up the bucket.
  public boolean inProgress = false;
  
  public ZipFolderTree(Object creationContext, Object zipFile)
  {
    super(creationContext, zipFile);
  }

  /**
   * Converts time millis value into a date string.
   * 
   * @param milis The time value.
   * 
   * @return The timestamp string value.
   */
  public String formatTimestamp(long milis)
  {
    timestampBuffer.clear();
    // 0 ms gives an empty string rather than the epoch. If formatting fails, the raw millisecond
    // count is returned as text.
    if(milis==0)
      return timestampBuffer.getValue();

    try
    {
      calendar.setTime(milis);
      timestampBuffer.append(calendar.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }
    catch (Exception e)
    {
      timestampBuffer.setValue(milis);
    }
    return timestampBuffer.getValue();
  }

  /**
   * At most one leading and one trailing slash are removed: "/b/dir/" becomes "b/dir" and "//x"
   * becomes "/x".
   */
  private String normalizePath(String name)
  {
    String path = name;
    pathBuffer.setValue(path);
    // Remove the leading path separator
    if (pathBuffer.startsWith("/"))
      pathBuffer.removeFirst(1);

    // Remove the trailing path separator
    if (pathBuffer.endsWith("/"))
      pathBuffer.keepRange(0, pathBuffer.length()-1);

    return pathBuffer.getValue();
  }

  private void registerPath(String entryName, String folderName)
  {
    // Skip empty and root paths
    if (lengthOf(entryName) == 0 || compare("/", entryName) == 0)
      return;

    String normalizedName = normalizePath(entryName);

    // Entries are deduplicated by normalized path. The first key registered for a path is kept and
    // later keys are ignored.
    if (registeredPaths.indexOf(normalizedName) < 0)
    {
      // Fill path registry.
      registeredPaths.add(normalizedName);
      registeredKeys.add(folderName);
    }
  }

  private void removeKey(String entryName)
  {
    // The lookup is by key, not by path, and only the first match is removed.
    int i = registeredKeys.indexOf(entryName);
    if (i > -1)
    {
      registeredPaths.remove(i);
      registeredKeys.remove(i);
    }
  }

  private boolean lookupPath(String entryName, ByteBuffer2 folderName)
  {
    // Skip empty and root paths
    if (lengthOf(entryName) == 0 || compare("/", entryName) == 0)
      return false;

    String normalizedName = normalizePath(entryName);

    int index = registeredPaths.indexOf(normalizedName);
    if (index > -1)
    {
      // Found!
      folderName.setValue(registeredKeys.get(index));
      return true;
    }
    return false;
  }

  /**
   * A registry hit returns at once. On a miss, the buckets are listed and registered up to the
   * first match, which is compared against the directory part of the split name.
   */
  private void findBucketPath(String bucketName, ByteBuffer2 folderName)
  {
    ByteBuffer2 entryName = new ByteBuffer2();
    entryName.setValue(normalizePath(bucketName));

    if (!lookupPath(entryName.getValue(), folderName))
    {
      ByteBuffer2 directoryName = new ByteBuffer2();
      ByteBuffer2 name = new ByteBuffer2();
      PathParser.split(entryName.getValue(), directoryName, name, true);

      listBuckets();

      for (int i = 0; i < getBuckets().size(); i++)
      {
        // Fill path registry.
        BucketEntry entry =
            (BucketEntry) getBuckets().get(i);

        registerPath(entry.getName(), entry.getKey());

        if (directoryName.getValue().equals(entry.getName()))
        {
          folderName.setValue(entry.getKey());
          return;
        }
      }
      // No such bucket exists.
      folderName.clear();
      ByteBuffer2 sb = new ByteBuffer2();
      sb.setValue("Bucket not found: ");
      sb.append(directoryName.getValue());

      // folderName is cleared before throwing. exists() turns this 604 error into false, while the
      // other callers let it propagate.
      throw new CodecException(604, sb.getValue());
    }
  }
  
  public boolean exists(String path)
  {
    ByteBuffer2 bucketName = new ByteBuffer2();
    ByteBuffer2 directoryName = new ByteBuffer2();
    PathParser.split(path, bucketName, directoryName, true);

    try
    {
      // With no item part the path names a bucket, which is resolved and selected. Any
      // CodecException means false; other exceptions propagate.
      if (directoryName.length() == 0)
      {
        // Validate and find bucket
        findBucketPath(bucketName.getValue(), bucketName);

        selectBucket(bucketName.getValue());
        return true;
      }
      else
      {
        return objectExists(bucketName.getValue(), directoryName.getValue());
      }
    }
    catch (CodecException e1)
    {
      // Bucket doesn't exist
    }
    return false;
  }

  /**
   * Resolves the bucket of the path and passes the item to deleteObject.
   * 
   * @param target The item path
   */
  public void deleteFile(String target)
  {
    ByteBuffer2 bucketName = new ByteBuffer2();
    ByteBuffer2 directoryName = new ByteBuffer2();
    PathParser.split(normalizePath(target), bucketName, directoryName, true);

    // Find bucket
    findBucketPath(bucketName.getValue(), bucketName);

    deleteObject(bucketName.getValue(), directoryName.getValue());
  }

  /**
   * Passes the bucket and item name of the path to renameObject.
   * 
   * @param entryName The file or folder name
   */
  public void renameItem(String entryName)
  {
    ByteBuffer2 folderName = new ByteBuffer2();
    ByteBuffer2 name = new ByteBuffer2();
    PathParser.split(normalizePath(entryName), folderName, name, true);

    renameObject(folderName.getValue(), name.getValue());
  }

  /**
   * Lists the objects under a path page by page, or the buckets when no bucket is given.
   * 
   * @param target The directory path
   * @param recursive List without a delimiter if true
   */
  public void listDirectory(String target, boolean recursive)
  {
    ByteBuffer2 bucketName = new ByteBuffer2();
    ByteBuffer2 directoryName = new ByteBuffer2();
    PathParser.split(normalizePath(target), bucketName, directoryName, true);

    if (bucketName.length() == 0)
    {
      listBuckets();
    }
    else
    {
      try
      {
        // The flag is set only for the bucket lookup and is reset in finally, even when the lookup
        // throws.
        inProgress = true;
        // Validate and find bucket
        findBucketPath(bucketName.getValue(), bucketName);
      }
      finally
      {
        inProgress = false;
      }

      if (!recursive)
      {
        // Without a delimiter the listing is flat and recursive. The delimiter, prefix and marker
        // are all reset in finally, so the next listing starts clean.
        setDelimiter("/");
      }

      if (directoryName.length() > 0)
      {
        // The trailing slash keeps prefix "docs" from also matching "docs2/...".
        if (!directoryName.endsWith("/"))
          directoryName.append("/");

        setPrefix(directoryName.getValue());
      }

      try
      {
        // Pages are fetched until the listing reports an empty next marker.
        do
        {
          // List page by page, reset marker in finally
          listObjects(bucketName.getValue());
        } while (lengthOf(getNextMarker()) > 0);
      }
      finally
      {
        setDelimiter("");
        setPrefix("");
        setMarker("");
      }
    }
  }

  /**
   * Creates a bucket when only a bucket name is given, otherwise creates a folder in the bucket.
   * 
   * @param entryName The item name
   */
  public void makeDirectory(String entryName)
  {
    ByteBuffer2 directoryName = new ByteBuffer2();
    ByteBuffer2 name = new ByteBuffer2();
    PathParser.split(normalizePath(entryName), directoryName, name, true);

    // With only a bucket name, a bucket is created and registered under the key createBucket
    // returns. Otherwise a folder object is created.
    if (name.length() == 0)
    {
      String escapedItem = createBucket(directoryName.getValue(), "");
      registerPath(directoryName.getValue(), escapedItem);
    }
    else
    {
      // Folders are stored as objects whose name ends in "/".
      if (!name.endsWith("/"))
        name.append("/");

      // Find correct bucket first
      findBucketPath(directoryName.getValue(), directoryName);
      createObject(directoryName.getValue(), name.getValue());
    }
  }

  /**
   * Removes a directory in tree
   * 
   * @param target The directory path
   */
  public void removeDirectory(String target)
  {
    ByteBuffer2 bucketName = new ByteBuffer2();
    ByteBuffer2 directoryName = new ByteBuffer2();
    PathParser.split(normalizePath(target), bucketName, directoryName, true);

    // Find correct bucket first
    findBucketPath(bucketName.getValue(), bucketName);

    // Deleting a bucket lists every page of entries. Entries with status "start" are aborted as
    // uploads and the rest are deleted before the bucket goes. bucketName now holds the resolved
    // key, which is what removeKey searches for.
    if (directoryName.length() == 0)
    {
      do
      {
        // List page by page
        listEntries(bucketName.getValue());
      } while (lengthOf(getNextKeyMarker()) > 0);

      ObjectEntry removeItem = null;
      // The list is walked from the end.
      for (int i = getListedObjects().size() - 1; i >= 0; i--)
      {
        ObjectEntry item =
            (ObjectEntry) getListedObjects().get(i);

        if (compare("start", item.getStatus()) == 0)
        {
          abortUpload(item.getKey());
        }
        else
        {

          deleteKey(item.getKey());
        }
      }
      // Remove bucket
      deleteBucket(bucketName.getValue());
      // Remove from registry as well
      removeKey(bucketName.getValue());
    }
    else
    {
      if (!directoryName.endsWith("/"))
        directoryName.append("/");

      // Delete folder
      deleteObject(bucketName.getValue(), directoryName.getValue());
    }
  }

  /**
   * Creates an item in the bucket of the path.
   * 
   * @param entryName The file name
   * @param ignoreError Do not throw error if file already exists
   */
  public void createFile(String entryName, boolean ignoreError)
  {
    ByteBuffer2 folderName = new ByteBuffer2();
    ByteBuffer2 name = new ByteBuffer2();
    PathParser.split(normalizePath(entryName), folderName, name, true);

    // With ignoreError set, no duplicate check is made; otherwise an existing item fails with
    // error 608.
    if (!ignoreError)
    {
      // Check if already exists.
      if (objectExists(folderName.getValue(), name.getValue()))
        throw new CodecException(608, "Item with the same name already exists.");
    }

    // Find correct bucket first
    findBucketPath(folderName.getValue(), folderName);
    createObject(folderName.getValue(), name.getValue());
  }

  /**
   * Copies a file in tree
   * 
   * @param entryName The file name
   * @param targetItemName The file in a destination name
   */
  public void copyFile(String entryName, String targetItemName)
  {
    ByteBuffer2 name = new ByteBuffer2();
    ByteBuffer2 directoryName = new ByteBuffer2();

    ByteBuffer2 targetName = new ByteBuffer2();
    ByteBuffer2 targetDirectoryName = new ByteBuffer2();

    // Here name receives the bucket part and directoryName the item part.
    PathParser.split(normalizePath(entryName), name, directoryName, true);
    PathParser.split(targetItemName, targetName, targetDirectoryName, true);

    // Find correct bucket first
    findBucketPath(targetName.getValue(), targetName);

    // The target bucket is resolved before the source, so a missing target fails with 604 before
    // the source is listed.
    findBucketPath(name.getValue(), name);

    do
    {
      // List page by page
      listObjects(name.getValue());
    } while (lengthOf(getNextMarker()) > 0);

    ObjectEntry removeItem = null;
    // The last listed object whose name matches supplies the key. If none matches, the item name
    // itself is passed to copyObject.
    for (int i = getListedObjects().size() - 1; i >= 0; i--)
    {
      ObjectEntry item = (ObjectEntry) getListedObjects().get(i);

      if (compare(directoryName.getValue(), item.getName()) == 0)
      {
        // Use the key of the matching item
        directoryName.setValue(item.getKey());
        break;
      }
    }

    copyObject(directoryName.getValue(), targetName.getValue(), targetDirectoryName.getValue());
  }

}
