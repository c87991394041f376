/*
 * Tests the connection explorer against an in-memory Mongo server. It covers connecting and saving
 * connections, the database, collection and index tree with its icons, async tooltips, aliases,
 * notes and inherited colours, restoring open connections at startup, focus and connect errors,
 * and the identity of index and connection nodes. The server is seeded once per class; each test
 * deletes the saved list of open connections and opens a fresh main window, and close drains
 * pending events before disposing both windows. Background results are awaited with waitFor, and
 * dialogs are answered through onShell handlers registered before the call that opens them.
 */
package app.utils.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.testing.Ui.find;
import static t3.testing.Ui.labels;
import static t3.testing.Ui.onShell;
import static t3.testing.Ui.waitFor;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.IndexOptions;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.gui.GuiManager;
import t3.utils.AppPaths;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.connman.ManagedConnection;
import t3.utils.connman.address.HostPort;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.icons.IconKeys;
import t3.utils.gui.icons.MenuIcons;
import t3.utils.tasks.TaskState;

class ExplorerTest
{
  /**
   * Display.getDefault makes the loading thread the UI thread for every widget call below.
   */
  static final Display display = Display.getDefault();
  static MongoServer server;
  static String uri;
  ExplorerView explorer;
  Shell shell;

  @BeforeAll
  static void startServer()
    {
      // Seeds a shop order, a named index on shop.customers that brings that collection into
      // being, and an archive document.
      server = new MongoServer(new MemoryBackend());
      InetSocketAddress address = server.bind();
      uri = "mongodb://" + address.getHostString() + ":" + address.getPort();
      try (MongoClient client = MongoClients.create(uri))
        {
          client.getDatabase("shop").getCollection("orders").insertOne(new Document("total", 3));
          client.getDatabase("shop").getCollection("customers").createIndex(new Document("name", 1), new IndexOptions().name("name_1"));
          client.getDatabase("archive").getCollection("old").insertOne(new Document("x", 1));
        }
    }

  @AfterAll
  static void stopServer()
    {
      server.shutdown();
    }

  @BeforeEach
  void openWithNothingToRestore() throws Exception
    {
      // With no saved open connections, startup restores nothing and each test begins with an
      // empty explorer.
      Files.deleteIfExists(AppPaths.getDataDirectory().resolve("open-connections.json"));
      open();
    }

  /**
   * Kept apart from the BeforeEach method so that the restore test can reopen the window partway
   * through.
   */
  void open()
    {
      shell = GuiManager.getInstance().open(display);
      explorer = GuiManager.getInstance().getExplorer();
    }

  @AfterEach
  void close()
    {
      // Drains pending events so queued async work still finds its widgets before they are
      // disposed.
      while (display.readAndDispatch())
        {
          // runs what is still queued for this window
        }
      GuiManager.getInstance().getTaskWindow().getShell().dispose();
      shell.dispose();
    }

  static List<String> names(TreeItem[] items)
    {
      // Returns each row's main text, in tree order.
      return java.util.Arrays.stream(items).map(TreeItem::getText).collect(Collectors.toList());
    }

  @Test
  void connectShowsTheServersTreeAndSavesTheConnection() throws Exception
    {
      // Passing true as the last argument makes connect save the entry, as the registry lookup and
      // connections.json confirm.
      explorer.connect(shell, "Local", uri, true);
      ConnectionNode node = explorer.getConnections().get(0);
      assertNotNull(ConnectionRegistry.getInstance().find(node.getConnection().getId()));
      assertTrue(Files.readString(AppPaths.getDataDirectory().resolve("connections.json")).contains("\"name\": \"Local\""));

      // expandAll creates the nested rows so they can be read.
      explorer.viewer.expandAll();
      TreeItem root = explorer.viewer.getTree().getItem(0);
      assertEquals("Local", root.getText());
      assertSame(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, display), new TreeLabelProvider().getFont(node));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeConnectionLock), root.getImage());
      // Children appear in name order here, and the indexes list _id_ before name_1.
      assertEquals(List.of("archive", "shop"), names(root.getItems()));
      TreeItem shop = root.getItem(1);
      assertEquals(List.of("customers", "orders"), names(shop.getItems()));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeCollection), shop.getItem(0).getImage());
      assertEquals(List.of("_id_", "name_1"), names(shop.getItem(0).getItems()));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeIndex), shop.getItem(0).getItem(1).getImage());
      // The _id_ index row counts as the default index and knows its database and collection.
      IndexNode defaultIndex = (IndexNode) shop.getItem(0).getItem(0).getData();
      assertTrue(defaultIndex.isDefaultIndex());
      assertEquals("shop", defaultIndex.getDatabaseName());
      assertEquals("customers", defaultIndex.getCollectionName());
    }

  @Test
  void nodeKindsHaveTheirOwnIcons()
    {
      TreeLabelProvider labels = new TreeLabelProvider();
      DatabaseNode db = new DatabaseNode("shop", null);
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeDatabase), labels.getImage(db));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeView), labels.getImage(new ViewNode("v", db, "orders")));
      assertEquals("v (on: orders)", labels.getText(new ViewNode("v", db, "orders")));
      // System collections get their icon by name: system.js and system.users have their own, and
      // others get the plain collection icon.
      assertSame(MenuIcons.getImage(IconKeys.Code), labels.getImage(new SystemCollectionNode("system.js", db, false)));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeUsers), labels.getImage(new SystemCollectionNode("system.users", db, false)));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeCollection), labels.getImage(new SystemCollectionNode("system.profile", db, false)));
      // The two flags select the time-series and clustered icons, and a disabled node gets no
      // image at all.
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeCollectionTimeSeries), labels.getImage(new TypedCollectionNode("t", db, true, false)));
      assertSame(MenuIcons.getImage(IconKeys.OpenConnectionsTreeCollectionClustered), labels.getImage(new TypedCollectionNode("c", db, false, true)));
      TypedCollectionNode disabled = new TypedCollectionNode("d", db, false, false);
      disabled.setDisabled(true);
      assertNull(labels.getImage(disabled));
    }

  @Test
  void tooltipsAnnotationsAndColours() throws Exception
    {
      // Connects without saving.
      explorer.connect(shell, "Local", uri, false);
      ConnectionNode node = explorer.getConnections().get(0);
      List<String> fetched = new ArrayList<>();
      // The callback records the name of the thread it runs on along with the text, showing that
      // the tooltip is fetched off the UI thread.
      node.fetchToolTipText(text -> fetched.add(Thread.currentThread().getName() + "|" + text), true);
      waitFor(() -> !fetched.isEmpty());
      assertEquals("ConnectionNode#fetchAsyncToolTipText|Connection: Local\nServer(s): \n\t" + uri.substring(10) + "\nServer version: 5.0.0",
          fetched.get(0));

      DatabaseNode shop = node.findChild("shop");
      TypedCollectionNode customers = (TypedCollectionNode) shop.getChildren().get(0);
      // An alias and a note change the label to alias [name] and fill the tooltip, and
      // resetAnnotations removes both.
      customers.setAlias("cust");
      customers.setNote("Main list");
      TreeLabelProvider labels = new TreeLabelProvider();
      assertEquals("cust [customers]", labels.getText(customers));
      explorer.showToolTip(customers);
      assertEquals("Alias: cust\nNote: Main list", explorer.viewer.getTree().getToolTipText());
      customers.resetAnnotations();
      assertEquals("customers", labels.getText(customers));

      Color red = new Color(new RGB(200, 0, 0));
      Color blue = new Color(new RGB(0, 0, 200));
      // A colour set on the connection flows down to its databases and collections.
      node.setColor(red);
      assertEquals(red.getRGB(), labels.getForeground(shop).getRGB());
      assertEquals(red.getRGB(), customers.getColor().getRGB());
      // The collection's own colour overrides the inherited one for its indexes.
      customers.setColor(blue);
      IndexNode nameIndex = customers.getChildren().get(1);
      assertEquals(blue.getRGB(), nameIndex.getColor().getRGB());
      nameIndex.setColor(red);
      assertEquals(red.getRGB(), nameIndex.getColor().getRGB());
      // The index colour is stored in the registry under its path, as comma-separated RGB values.
      assertEquals("200,0,0", ConnectionRegistry.getInstance().find(node.getConnection().getId()).getColors().getString("shop/$Collections/customers/name_1"));
      // A hidden index is another name, so another colour key.
      nameIndex.setHidden(true);
      assertEquals("name_1 (hidden)", nameIndex.getName());
      // The hidden name no longer matches the stored key, so the index falls back to the
      // collection's blue.
      assertEquals(blue.getRGB(), nameIndex.getColor().getRGB());
      // With both colours cleared nothing is inherited, so the collection has no colour.
      customers.setColor(null);
      node.setColor(null);
      assertNull(customers.getColor());
    }

  @Test
  void openConnectionsAreRestoredAndAGoneServerIsReported() throws Exception
    {
      explorer.connect(shell, "Local", uri, false);
      // A second entry on port 1, appended by hand to the saved list in the same shape as a
      // top-level connection document.
      ConnectionEntry gone = new ConnectionEntry(UUID.randomUUID(), "Gone", "mongodb://127.0.0.1:1", false, true);
      ConnectionRegistry.getInstance().add(gone);
      explorer.saveOpenConnections();
      Document stored = Document.parse(Files.readString(AppPaths.getDataDirectory().resolve("open-connections.json")));
      List<Document> open = stored.getList("open", Document.class);
      open.add(new Document("connectionId", gone.getId().toString()).append("parentConnectionID", "").append("host", "").append("port", 0));
      Files.writeString(AppPaths.getDataDirectory().resolve("open-connections.json"), stored.toJson());
      // Closing and reopening the window replays the saved list.
      close();

      open();
      // Only Local comes back, while the other entry surfaces as an operation in ERROR and opens
      // the task window.
      waitFor(() -> explorer.getConnections().size() == 1);
      assertEquals("Local", explorer.getConnections().get(0).getName());
      waitFor(() -> GuiManager.getInstance().getOperations().getTasks().stream().anyMatch(t -> t.getState() == TaskState.ERROR));
      waitFor(() -> GuiManager.getInstance().getTaskWindow().isOpen());
    }

  @Test
  void focusActionAndConnectErrors()
    {
      // The focus action moves keyboard focus to the tree.
      explorer.getFocusAction().perform();
      assertSame(explorer.viewer.getTree(), display.getFocusControl());

      List<String> invalid = new ArrayList<>();
      onShell("Connection failed", d -> {
        invalid.addAll(labels(d));
        d.close();
      });
      explorer.connect(shell, "Bad", "localhost:27017", false);
      assertTrue(invalid.toString().contains("The connection string is invalid"), invalid.toString());
      List<String> unreachable = new ArrayList<>();
      onShell("Connection failed", d -> {
        unreachable.addAll(labels(d));
        d.close();
      });
      // Port 1 times out after 5000 ms, and neither failed connect adds a node.
      explorer.connect(shell, "Off", "mongodb://127.0.0.1:1", false);
      assertTrue(unreachable.toString().contains("Timed out after 5000 ms"), unreachable.toString());
      assertTrue(explorer.getConnections().isEmpty());
    }

  @Test
  void indexNamesAndConnectionDocuments()
    {
      // A connection made directly, outside the explorer, and then wrapped in a node.
      ManagedConnection connection = new ManagedConnection(new ConnectionEntry(UUID.randomUUID(), "Local", uri, false, true));
      connection.connect();
      ConnectionNode node = ConnectionNode.create(connection);
      TypedCollectionNode coll = new TypedCollectionNode("c", node.findChild("shop"), false, false);
      CollectionNode indexes = new CollectionNode(coll);
      IndexNode plain = new IndexNode(new IndexInfo("a_1"), indexes);
      IndexNode clustered = new IndexNode(new IndexInfo("cl", true, true), indexes);
      // A clustered index gets the suffix and counts as the default index.
      assertEquals("cl (clustered)", clustered.getName());
      assertTrue(clustered.isDefaultIndex());
      assertEquals("a_1", plain.getName());
      // IndexNode equality follows the name, even when the second IndexInfo flag differs.
      assertEquals(plain, new IndexNode(new IndexInfo("a_1", true), indexes));
      assertNotEquals(plain, clustered);

      // A top-level connection has an empty parent, an empty host and port 0.
      assertEquals(new Document("connectionId", connection.getId().toString()).append("parentConnectionID", "").append("host", "").append("port", 0),
          new Document(node.toConnectionDocument()));
      // A member node carries the parent's id both as its own connectionId and as
      // parentConnectionID, along with its host and port.
      ManagedConnection member = ManagedConnection.forMember(connection, new HostPort("127.0.0.1", 27999));
      ConnectionNode memberNode = new ConnectionNode(member);
      assertEquals(new Document("connectionId", connection.getId().toString()).append("parentConnectionID", connection.getId().toString())
          .append("host", "127.0.0.1").append("port", 27999), new Document(memberNode.toConnectionDocument()));
      // Equality ignores the entry's id and name, so the same URI gives equal nodes; the member
      // node differs and has no children.
      assertEquals(node, ConnectionNode.create(new ManagedConnection(new ConnectionEntry(UUID.randomUUID(), "Other name", uri, false, true))));
      assertNotEquals(node, memberNode);
      assertTrue(memberNode.getChildren().isEmpty());
      // Closes the connection opened directly at the start of the test.
      connection.close();
    }
}
