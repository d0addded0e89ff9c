package CalroVia;

/**
 * Splits a storage path into its bucket (the first segment) and the item in the bucket (the rest).
 */
class PathParser
{
  /**
   * "bucket/a/b.txt" gives "bucket" and "a/b.txt"; "bucket" and "bucket/" give "bucket" and "".
   *
   * @param skipRoot true to drop a leading "/" first
   */
  public static void split(String path, ByteBuffer2 bucket, ByteBuffer2 item, boolean skipRoot)
  {
    String rest = path == null ? "" : path;
    if (skipRoot && rest.startsWith("/"))
    {
      rest = rest.substring(1);
    }
    int slash = rest.indexOf('/');
    bucket.setValue(slash < 0 ? rest : rest.substring(0, slash));
    item.setValue(slash < 0 ? "" : rest.substring(slash + 1));
  }
}
