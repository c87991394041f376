/*
 * Wraps one saved connection: its record, the settings parsed from its URI, its node colours and,
 * after connect, a driver MongoClient. connect opens and pings before keeping the client, close
 * drops it, and the methods that query the server expect a successful connect first. A member
 * connection from forMember shares the parent's record, so both show the same name, id and
 * colours.
 */
package t3.utils.connman;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connman.address.HostPort;
import t3.utils.gui.Colors;

/**
 * One saved connection and the driver's client for it once connected.
 */
public class ManagedConnection {

  /**
   * Node colours of the connection, by node path, kept in the saved connection.
   */
  public class ColorSettings {
    private Color get(String path) {
      // Colours are stored as "r,g,b" text under a path key; a path with no entry gives null, and
      // setting null removes the key.
      String rgb = entry.getColors().getString(path);
      return rgb == null ? null : Colors.fromText(rgb);
    }

    private void set(String path, Color color) {
      if (color == null) {
        entry.getColors().remove(path);
      } else {
        entry.getColors().put(path, color.getRed() + "," + color.getGreen() + "," + color.getBlue());
      }
    }

    public Color getConnectionColor() {
      return get("$connection");
    }

    public void setConnectionColor(Color color) {
      set("$connection", color);
    }

    public Color getCollectionColor(String database, String scope, String collection) {
      // Path keys join the parts with "/": database db, scope s and collection c give "db/s/c"; a
      // node adds a fourth part.
      return get(String.join("/", database, scope, collection));
    }

    public void setCollectionColor(Color color, String database, String scope, String collection) {
      set(String.join("/", database, scope, collection), color);
    }

    public Color getNodeColor(String database, String scope, String collection, String node) {
      return get(String.join("/", database, scope, collection, node));
    }

    public void setNodeColor(Color color, String database, String scope, String collection, String node) {
      set(String.join("/", database, scope, collection, node), color);
    }
  }

  private final ConnectionEntry entry;
  private final ConnectionSettings settings;
  private final ColorSettings colorSettings = new ColorSettings();
  private MongoClient client;

  /**
   * @throws IllegalArgumentException when the entry's URI is not a MongoDB connection string
   */
  public ManagedConnection(ConnectionEntry entry) {
    this(entry, new ConnectionSettings(entry.getUri(), entry.isReadOnly(), null));
  }

  private ManagedConnection(ConnectionEntry entry, ConnectionSettings settings) {
    this.entry = entry;
    this.settings = settings;
  }

  /**
   * @return a connection to one member of the parent connection's servers
   */
  public static ManagedConnection forMember(ManagedConnection parent, HostPort member) {
    // The URI is built from the member's text form with connect=direct, so the client talks to
    // that one server; the parent's read-only flag and id are carried over, making
    // isChildConnection true.
    String uri = "mongodb://" + member + "/?connect=direct";
    return new ManagedConnection(parent.entry, new ConnectionSettings(uri, parent.settings.isReadOnly(), parent.getId()));
  }

  public static boolean isSystemCollection(String database, String collection) {
    // Only the collection name decides: any name starting with "system.", such as "system.users",
    // counts, whatever the database.
    return collection.startsWith("system.");
  }

  /**
   * Opens the client and checks that the server answers.
   *
   * @throws com.mongodb.MongoException with the driver's reason when it does not
   */
  public synchronized void connect() {
    // Calling connect while connected does nothing.
    if (client == null) {
      MongoClient opened = MongoClients.create(MongoClientSettings.builder()
          .applyConnectionString(settings.connectionString())
          .applyToClusterSettings(b -> b.serverSelectionTimeout(5, TimeUnit.SECONDS))
          .build());
      try {
        opened.getDatabase("admin").runCommand(new Document("ping", 1));
      } catch (RuntimeException e) {
        // A failed ping closes the new client and rethrows, leaving client null so isConnected
        // stays false and connect can be tried again.
        opened.close();
        throw e;
      }
      client = opened;
    }
  }

  public synchronized void close() {
    if (client != null) {
      client.close();
      client = null;
    }
  }

  public synchronized boolean isConnected() {
    return client != null;
  }

  public MongoDatabase getDatabase(String name) {
    // Requires a successful connect first, as do getClusterDescription and getServerVersion, which
    // also read client without checking isConnected.
    return client.getDatabase(name);
  }

  public Object getId() {
    return entry.getId();
  }

  public String getDisplayName() {
    return entry.getName();
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  public ColorSettings getColorSettings() {
    return colorSettings;
  }

  public boolean isChildConnection() {
    return settings.getParentConnectionId() != null;
  }

  public com.mongodb.connection.ClusterDescription getClusterDescription() {
    return client.getClusterDescription();
  }

  public boolean isReplicaSet() {
    // Checks isConnected first, so it gives false rather than failing when not connected.
    return isConnected() && client.getClusterDescription().getType() == ClusterType.REPLICA_SET;
  }

  /**
   * @return the database names, or null while not connected
   */
  public List getDatabaseNames() {
    return isConnected() ? client.listDatabaseNames().into(new ArrayList<>()) : null;
  }

  public String getServerVersion() {
    return client.getDatabase("admin").runCommand(new Document("buildInfo", 1)).getString("version");
  }

  public List<Object> getServerAddresses() {
    // A copy of the parsed hosts typed as List<Object>, unlike getHostPorts, which returns the
    // parsed list directly.
    return new ArrayList<>(settings.getHosts());
  }

  public List<HostPort> getHostPorts() {
    return settings.getHosts();
  }
}
