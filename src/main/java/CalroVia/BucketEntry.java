package CalroVia;

/**
 * A bucket of a listing: its name and its key (the id the service calls it by).
 */
class BucketEntry
{
  private final String name;
  private final String key;

  BucketEntry(String name, String key)
  {
    this.name = name;
    this.key = key;
  }

  public String getName()
  {
    return name;
  }

  public String getKey()
  {
    return key;
  }
}
