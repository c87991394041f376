package t3.utils.connection.data.registry;

import java.util.UUID;

import org.bson.Document;

/**
 * One saved connection: its id, name, MongoDB URI, whether it is read-only, whether this user made
 * it, and its node colours.
 */
public class ConnectionEntry {
  private final UUID id;
  private final String name;
  private final String uri;
  private final boolean readOnly;
  private final boolean owned;
  private Document colors;

  public ConnectionEntry(UUID id, String name, String uri, boolean readOnly, boolean owned) {
    this.id = id;
    this.name = name;
    this.uri = uri;
    this.readOnly = readOnly;
    this.owned = owned;
    this.colors = new Document();
  }

  public UUID getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUri() {
    return uri;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * @return whether this user made the connection, rather than it coming with shared settings
   */
  public boolean isOwned() {
    return owned;
  }

  /**
   * @return the node colours, by node path, as "r,g,b"
   */
  public Document getColors() {
    return colors;
  }

  Document toDocument() {
    return new Document("id", id.toString()).append("name", name).append("uri", uri).append("readOnly", readOnly)
        .append("owned", owned).append("colors", colors);
  }

  static ConnectionEntry fromDocument(Document doc) {
    // A record without readOnly reads as writable and one without owned as owned; the id must be
    // present and in UUID form or the load throws.
    ConnectionEntry entry = new ConnectionEntry(UUID.fromString(doc.getString("id")), doc.getString("name"), doc.getString("uri"),
        doc.getBoolean("readOnly", false), doc.getBoolean("owned", true));
    // A missing colours field gets a fresh empty Document, so getColors never returns null.
    entry.colors = doc.get("colors", new Document());
    return entry;
  }
}
