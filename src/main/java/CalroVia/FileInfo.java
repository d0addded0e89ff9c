package CalroVia;

/**
 * A file (or folder) of a listing: its path.
 */
public class FileInfo
{
  private String path = "";

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }
}
