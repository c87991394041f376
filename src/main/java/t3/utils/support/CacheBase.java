/*
 * An abstract string-keyed cache. Its of() factory wraps a Guava cache, and runLocked runs a
 * supplier under the implementation's lock and returns the supplier's result.
 */
package t3.utils.support;

import com.google.common.cache.Cache;

import java.util.Map;

import t3.utils.ThrowingRunnable;
import t3.utils.ThrowingSupplier;

/**
 * A string cache whose accesses run under the implementation's lock.
 */
public abstract class CacheBase {

  /**
   * @return a cache over the Guava cache, every access guarded by one lock
   */
  public static CacheBase of(Cache cache) {
    return new CacheAdapter(cache);
  }

  public abstract void put(String cacheKey, String cacheEntry);

  public abstract String get(String cacheKey);

  public abstract void remove(String cacheKey);

  abstract void clear();

  public abstract Map toMap();

  public abstract Object runLocked(ThrowingSupplier supplier) throws Throwable;

  public void executeLocked(ThrowingRunnable runnable) throws Throwable {
    // Adapts the runnable into a supplier that returns null, so it takes the same locked path as
    // runLocked and rethrows whatever the runnable throws.
    runLocked(() -> {
      runnable.run();
      return null;
    });
  }
}
