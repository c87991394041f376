/*
 * Holds refresh settings: whether refreshing is enabled, the interval between runs and the retry
 * count. The final fields are stored as given, with no range or null checks.
 */
package t3.common.license;

import java.time.Duration;

public class RefreshConfig {
  private final boolean enabled;
  private final Duration interval;
  private final int retries;

  public RefreshConfig(boolean enabled, Duration interval, int retries) {
    this.enabled = enabled;
    this.interval = interval;
    this.retries = retries;
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public int getRetries() {
    return this.retries;
  }

  public Duration getInterval() {
    return this.interval;
  }
}
