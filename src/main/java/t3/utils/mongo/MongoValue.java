/*
 * Pairs a MongoSource with a path and gives its property key and stored form.
 */
package t3.utils.mongo;

/**
 * The mongo shell setting in one source: the executable's path, empty for the bundled shell. Its
 * stored form is "source|path".
 */
public class MongoValue {
  private final MongoSource source;
  private final String path;

  public MongoValue(MongoSource source, String path) {
    this.source = source;
    this.path = path;
  }

  public static String keyFor(MongoSource source) {
    // E.g. CUSTOM gives "mongo.custom".
    return "mongo." + source.getPropertiesKey();
  }

  public String getKey() {
    return keyFor(source);
  }

  public MongoSource getSource() {
    return source;
  }

  public String getPath() {
    return path;
  }

  public String serialize() {
    // The inverse of MongoFactory.fromString, e.g. "custom|/opt/mongo".
    return source.getPropertiesKey() + "|" + path;
  }
}
