package CalroVia;

import java.util.Hashtable;

/**
 * Keeps per-key expiry times and reports whether a key is currently blocked.
 */
public class RetryThrottle {
  private RetryConfig config;
  /**
   * Created on the first blockFor. Expired entries are never purged; they simply stop blocking.
   */
  private Hashtable expiryTimes;

  public void setConfig(RetryConfig config) {
    this.config = config;
  }
  public RetryConfig getConfig() {
    return this.config;
  }

  /**
   * Returns the status of this service key.
   * @param serviceKey The key for the service.
   * @return false only if the key is blocked and its block has not yet expired, true otherwise.
   */
  public boolean isAllowed(String serviceKey) {
    boolean success = true;
    // A null or empty key is always allowed and can never be blocked.
    if (!StringUtils.isNullOrEmpty(serviceKey)) {
      if (this.expiryTimes != null) {
        if (this.expiryTimes.containsKey(serviceKey)) {
          long expiryTime = (Long)this.expiryTimes.get(serviceKey);
          long now = System.currentTimeMillis();
          if (expiryTime > now) {
            success = false;
          }
        }
      }
    }
    return success;
  }

  /**
   * Blocks the key for the specified time period.
   * @param serviceKey The key used to identify the service throttle.
   * @param throttleSeconds The time period in seconds for which the key is blocked.
   */
  public void blockFor(String serviceKey, int throttleSeconds) {
    if (!StringUtils.isNullOrEmpty(serviceKey)) {
      if (this.expiryTimes == null) {
        this.expiryTimes = new Hashtable();
      }
      long now = System.currentTimeMillis();
      // throttleSeconds * 1000 is int arithmetic and overflows above 2,147,483 seconds before
      // widening to long. Zero or negative values leave the key allowed, and a new call replaces
      // any earlier expiry, even a later one.
      this.expiryTimes.put(serviceKey, now + (throttleSeconds * 1000));
    }
  }

  /**
   * Unblocks the service key if it is contained in this object.
   * @param serviceKey The key used to identify the service throttle.
   */
  public void unblock(String serviceKey) {
    if (!StringUtils.isNullOrEmpty(serviceKey)) {
      if (this.expiryTimes != null) {
        this.expiryTimes.remove(serviceKey);
      }
    }
  }
}
