package CalroVia;

/**
 * How a connector host's requests reach their results: through the host's caches.
 */
public class Transport {

	private final CacheManager cacheManager;

	public Transport(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}
}
