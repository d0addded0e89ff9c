/*
 * Groups an ArgSpec named stats with a synchronized Vector of CacheItem entries.
 */
package CalroVia;

import java.util.Vector;

class CacheHolder
{
  public ArgSpec           stats        = new ArgSpec();

  public Vector<CacheItem> items        = new Vector<CacheItem>();
}
