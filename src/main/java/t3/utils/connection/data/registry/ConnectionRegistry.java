/*
 * Keeps saved connections in memory by id text and writes them all to one JSON file. getInstance
 * creates a single shared registry over connections.json in the data directory, loading it once;
 * save rewrites the whole file from the current entries.
 */
package t3.utils.connection.data.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * The saved connections, kept as connections.json in the data directory.
 */
public class ConnectionRegistry {
  private static ConnectionRegistry instance;

  private final Path file;
  private final Map<String, ConnectionEntry> entries = new ConcurrentHashMap<>();

  ConnectionRegistry(Path file) {
    this.file = file;
    if (Files.exists(file)) {
      try {
        for (Document doc : Document.parse(Files.readString(file)).getList("connections", Document.class)) {
          ConnectionEntry entry = ConnectionEntry.fromDocument(doc);
          entries.put(entry.getId().toString(), entry);
        }
      } catch (IOException | RuntimeException e) {
        Logger.error(e, "Saved connections can't be read");
      }
    }
  }

  public static synchronized ConnectionRegistry getInstance() {
    if (instance == null) {
      instance = new ConnectionRegistry(AppPaths.getDataDirectory().resolve("connections.json"));
    }
    return instance;
  }

  public java.util.Collection<ConnectionEntry> getEntries() {
    return entries.values();
  }

  /**
   * @return the entry with this id, or null
   */
  public ConnectionEntry find(Object id) {
    // Any id whose toString matches the stored key works, so a UUID and its string form find the
    // same entry.
    return id == null ? null : entries.get(id.toString());
  }

  /**
   * Saves a new connection.
   */
  public void add(ConnectionEntry entry) throws IOException {
    // An entry with an existing id replaces the old one before the file is rewritten.
    entries.put(entry.getId().toString(), entry);
    save();
  }

  public synchronized void save() throws IOException {
    List<Document> docs = new ArrayList<>();
    entries.values().forEach(e -> docs.add(e.toDocument()));
    Files.createDirectories(file.getParent());
    Files.writeString(file, new Document("connections", docs).toJson(), StandardCharsets.UTF_8);
  }
}
