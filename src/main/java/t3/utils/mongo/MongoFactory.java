package t3.utils.mongo;

/**
 * Parses a stored "source|path" text back into a MongoValue and supplies the default value.
 */
public class MongoFactory {

  /**
   * @param strict whether unreadable text throws IllegalArgumentException instead of giving null
   * @return the value, or null for null or (unless strict) unreadable text
   */
  public static MongoValue fromString(String text, boolean strict) {
    // Splits only at the first '|', so "custom|a|b" keeps the path "a|b"; text without a '|' has
    // no source.
    String[] parts = text == null ? new String[0] : text.split("\\|", 2);
    MongoSource source = parts.length == 2 ? MongoSource.fromPropertiesKey(parts[0]) : null;
    if (source == null) {
      if (strict) {
        throw new IllegalArgumentException("Not a mongo shell setting: " + text);
      }
      return null;
    }
    return new MongoValue(source, parts[1]);
  }

  public static MongoValue createDefault() {
    // The bundled shell with an empty path.
    return new MongoValue(MongoSource.BUNDLED, "");
  }
}
