/*
 * Wraps a Guava cache of string values behind CacheBase, running each operation inside
 * executeLocked or runLocked. Any Throwable from those calls is rethrown unchecked through
 * sneakyThrow, so callers see the original exception without a declared throws clause.
 */
package t3.utils.support;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import java.util.Map;

import t3.utils.ThrowingSupplier;

class CacheAdapter extends CacheBase {

  /**
   * A private monitor means only calls through runLocked contend for it, not code that
   * synchronizes on the adapter itself.
   */
  private final Object lock = new Object();
  final Cache cache;

  CacheAdapter(Cache cache) {
    this.cache = cache;
  }

  @Override
  public void put(final String cacheKey, final String cacheEntry) {
    try {
      executeLocked(() -> {
        cache.put(cacheKey, cacheEntry);
      });
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public String get(final String cacheKey) {
    try {
      // A missing key returns "" instead of null, so callers cannot tell an absent key from an
      // empty stored value.
      return (String) runLocked(
          () -> Strings.nullToEmpty((String) cache.getIfPresent(cacheKey)));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void remove(final String cacheKey) {
    try {
      executeLocked(() -> {
        cache.invalidate(cacheKey);
      });
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  void clear() {
    try {
      executeLocked(() -> {
        cache.invalidateAll();
      });
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Map toMap() {
    try {
      // The copy is taken under the lock, giving a snapshot that later cache changes do not
      // affect.
      return (Map) runLocked(() -> Maps.newHashMap(cache.asMap()));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Object runLocked(ThrowingSupplier supplier) throws Throwable {
    synchronized (lock) {
      return supplier.get();
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original throwable propagates unchanged; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
