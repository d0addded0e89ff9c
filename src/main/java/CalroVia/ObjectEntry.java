package CalroVia;

/**
 * An object of a listing: its name, its key (the id of this version of it) and its status
 * ("upload" a file, "folder" a folder of a listing by delimiter, "start" an upload not finished,
 * "hide" a hidden name).
 */
class ObjectEntry
{
  private final String name;
  private final String key;
  private final String status;

  ObjectEntry(String name, String key, String status)
  {
    this.name = name;
    this.key = key;
    this.status = status;
  }

  public String getName()
  {
    return name;
  }

  public String getKey()
  {
    return key;
  }

  public String getStatus()
  {
    return status;
  }
}
