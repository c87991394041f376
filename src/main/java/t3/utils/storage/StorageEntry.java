/*
 * Pairs a type name with a mutable BSON map of values, and converts to and from a document shaped
 * as {type, values}, so an entry survives a round trip through storage.
 */
package t3.utils.storage;

import org.bson.Document;

/**
 * A stored item: its type name and its values.
 */
public class StorageEntry {
  private final String type;
  private final Document values = new Document();

  public StorageEntry(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void put(String key, Object value) {
    values.put(key, value);
  }

  public Object get(String key) {
    return values.get(key);
  }

  public Document toDocument() {
    return new Document("type", type).append("values", values);
  }

  public static StorageEntry fromDocument(Document document) {
    StorageEntry entry = new StorageEntry(document.getString("type"));
    // A missing "values" field yields an empty map, and a missing "type" leaves the type null.
    entry.values.putAll(document.get("values", new Document()));
    return entry;
  }
}
