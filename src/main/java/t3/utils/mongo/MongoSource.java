/*
 * Each source has a key used both in stored setting texts and in the property names that
 * MongoValue builds.
 */
package t3.utils.mongo;

/**
 * Which mongo shell runs scripts: the bundled one, or an executable the user gave.
 */
public enum MongoSource {
  BUNDLED("bundled"),
  CUSTOM("custom");

  private final String propertiesKey;

  MongoSource(String propertiesKey) {
    this.propertiesKey = propertiesKey;
  }

  public String getPropertiesKey() {
    return propertiesKey;
  }

  /**
   * Exact, case-sensitive match; an unknown or null key gives null.
   */
  public static MongoSource fromPropertiesKey(String key) {
    for (MongoSource source : values()) {
      if (source.propertiesKey.equals(key)) {
        return source;
      }
    }
    return null;
  }
}
