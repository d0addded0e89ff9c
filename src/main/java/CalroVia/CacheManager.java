package CalroVia;

import java.util.Hashtable;

/**
 * The caches of a connector host (ConnectorRegistry), one per type (e.g. "metadata"): each
 * maps a key to a cached value.
 */
public class CacheManager {

	private final ConnectorRegistry host;
	private final Hashtable<String, Hashtable<String, Object>> caches = new Hashtable<String, Hashtable<String, Object>>();

	public CacheManager(ConnectorRegistry host) {
		this.host = host;
	}

	/// Empties the cache of the type.
	///
	public void clear(String type) {
		caches.remove(type);
	}

	/// Empties every cache.
	///
	public void dispose() {
		caches.clear();
	}
}
