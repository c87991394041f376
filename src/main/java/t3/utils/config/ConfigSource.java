/*
 * Names the two places a setting's value can come from, each with the key text used in stored
 * values and property keys; fromPropertiesKey maps that text back by exact, case-sensitive match,
 * so "Custom" gives null.
 */
package t3.utils.config;

/**
 * Where a setting's value comes from: what the program bundles, or what the user gave.
 */
public enum ConfigSource {
  BUNDLED("bundled"),
  CUSTOM("custom");

  private final String propertiesKey;

  ConfigSource(String propertiesKey) {
    this.propertiesKey = propertiesKey;
  }

  public String getPropertiesKey() {
    return propertiesKey;
  }

  /**
   * @return the source stored under this key, or null for a missing or unknown one
   */
  public static ConfigSource fromPropertiesKey(String key) {
    for (ConfigSource source : values()) {
      if (source.propertiesKey.equals(key)) {
        return source;
      }
    }
    return null;
  }
}
