package CalroVia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A file transfer under way, as its listeners see it: the files transferred so far, its settings
 * (such as NormalizedFileName[i], the name the i-th file was saved under), and whether it was
 * aborted.
 */
class TransferSession
{
  public boolean aborted;
  private final Vector files = new Vector();
  final Hashtable<String, String> settings = new Hashtable<String, String>();

  public boolean isStopped()
  {
    return aborted;
  }

  public Vector getFiles()
  {
    return files;
  }

  /** The setting of that name, or null. */
  public String getSetting(String name)
  {
    return settings.get(name);
  }
}
