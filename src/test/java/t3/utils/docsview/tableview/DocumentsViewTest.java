/*
 * Drives the documents table through the program's own GUI. An in-memory MongoDB server is seeded
 * once for the class. Before each test, the main window opens, the explorer tree is walked to the
 * customers collection, and the test takes the DocsTableView that the double-click opens. Tests
 * then read cell texts, icons, colours, tooltips and search highlights through the view's table
 * and through fresh CellLabelProvider instances made by cells. Each test gets a new shell, which
 * close drains and disposes; the server and its two documents are shared by all tests, which only
 * read them.
 */
package t3.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.gui.GuiManager;
import t3.dataman.gui.quickstart.QuickstartFeature;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.docsview.FieldTypeIcons;
import t3.utils.document.ColorAttribute;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.document.JsonDocument;
import t3.utils.document.SyncState;
import t3.utils.gui.Colors;
import t3.utils.progress.ProgressTracker;
import t3.utils.support.AppProperties;

class DocumentsViewTest
{
  /**
   * SWT widgets may only be used on the thread that owns the Display; getDefault creates it on
   * first use, here when the class is initialised, so the tests run on that same thread.
   */
  static final Display display = Display.getDefault();
  /**
   * Fixed so that the tooltip test can derive the expected creation time from this id.
   */
  static final ObjectId ID = new ObjectId("5f0c6f1e2a3b4c5d6e7f8091");
  /**
   * Set once in startServer and read by openFromTheExplorer for every test.
   */
  static MongoServer server;
  static String uri;
  Shell shell;
  /**
   * The table opened by the double-click; the helpers below read its package-visible fields
   * viewer, columns, rows and viewState directly.
   */
  DocsTableView view;

  @BeforeAll
  static void startServer()
    {
      server = new MongoServer(new MemoryBackend());
      // With no arguments the server picks the address itself, so the URI is built from the
      // returned host and port.
      InetSocketAddress address = server.bind();
      uri = "mongodb://" + address.getHostString() + ":" + address.getPort();
      try (MongoClient client = MongoClients.create(uri))
        {
          // Only the first document has the fixed id and an orders field; the second has no city
          // and a 300-character note, which gives the missing-field and truncation cases.
          client.getDatabase("shop").getCollection("customers").insertMany(List.of(
              new Document("_id", ID).append("name", "Ann").append("city", "Oslo").append("orders", 3),
              new Document("_id", new ObjectId()).append("name", "Bo").append("note", "x".repeat(300))));
        }
    }

  @AfterAll
  static void stopServer()
    {
      server.shutdown();
    }

  /** Opens the collection the way the program does: a double-click on its node in the explorer. */
  @BeforeEach
  void openFromTheExplorer() throws Exception
    {
      // Initialised before the GUI opens; the search test later clears and reads its progress.
      ProgressTracker.INSTANCE.initialize();
      shell = GuiManager.getInstance().open(display);
      // Each test registers the in-memory server in the explorer under a new random id.
      GuiManager.getInstance().getExplorer().open(new ConnectionEntry(UUID.randomUUID(), "Local", uri, false, true));
      org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) GuiManager.getInstance().getExplorer().getControl();
      tree.getItem(0).setExpanded(true);
      // Programmatic setExpanded and setSelection send no SWT events, so the Expand, Selection and
      // DefaultSelection listeners are fired by hand. The order follows what a user would cause:
      // expand the connection, expand the database, select the collection, then double-click it.
      tree.notifyListeners(SWT.Expand, event(tree.getItem(0)));
      // First database under the connection; the tab title checked in the first test confirms it
      // leads to shop.customers.
      TreeItem shop = tree.getItem(0).getItem(0);
      tree.notifyListeners(SWT.Expand, event(shop));
      shop.setExpanded(true);
      tree.setSelection(shop.getItem(0));
      tree.notifyListeners(SWT.Selection, event(shop.getItem(0)));
      tree.notifyListeners(SWT.DefaultSelection, event(shop.getItem(0)));
      // DefaultSelection opened a tab and selected it, so the selected tab's control is the new
      // table view.
      view = (DocsTableView) GuiManager.getInstance().getViews().getSelection().getControl();
    }

  static org.eclipse.swt.widgets.Event event(TreeItem item)
    {
      // Only item is filled in; the other Event fields keep their defaults.
      org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
      e.item = item;
      return e;
    }

  @AfterEach
  void close()
    {
      // Queued runnables must run while the view's widgets still exist. readAndDispatch returns
      // false once nothing is pending, which ends the loop before dispose.
      while (display.readAndDispatch())
        {
          // runs what is still queued for this window
        }
      shell.dispose();
    }

  List<String> row(int index)
    {
      // One text per entry of view.columns, by index, so a hidden column still takes its place, as
      // an empty string.
      TableItem item = view.viewer.getTable().getItem(index);
      return java.util.stream.IntStream.range(0, view.columns.size()).mapToObj(item::getText).collect(Collectors.toList());
    }

  CellLabelProvider cells(String field)
    {
      // A new provider on every call that shares the view's viewState, so toggles made on the view
      // later show in it. findFirst().get() throws NoSuchElementException for a field with no
      // column.
      ColumnAccessor column = view.columns.stream().filter(c -> c.getFieldName().equals(field)).findFirst().get();
      return new CellLabelProvider(view, view.viewState, column);
    }

  @Test
  void openingACollectionShowsARowPerDocumentAndAColumnPerField()
    {
      assertEquals("shop.customers", GuiManager.getInstance().getViews().getSelection().getText());
      // Columns are the union of fields in first-seen order: the first document's four fields,
      // then note from the second.
      assertEquals(List.of("_id", "name", "city", "orders", "note"), view.columns.stream().map(ColumnAccessor::getFieldName).collect(Collectors.toList()));
      // Strings are shown quoted, the int as NumberInt(3) and the id wrapped in ObjectId(...); a
      // field the document lacks shows (missing).
      assertEquals(List.of("ObjectId(\"" + ID + "\")", "\"Ann\"", "\"Oslo\"", "NumberInt(3)", "(missing)"), row(0));
      // The 300-character note becomes a cell text 256 characters long that ends in three dots.
      assertEquals(256, row(1).get(4).length());
      assertTrue(row(1).get(4).endsWith("xxx..."));
      assertEquals("(missing)", row(1).get(2));
      view.setColumnHidden(view.columns.get(1), true);
      assertEquals("", row(0).get(1));
    }

  @Test
  void displayTogglesChangeIconsColoursAndPlainMode()
    {
      TableRow ann = view.rows.get(0);
      CellLabelProvider name = cells("name");
      assertSame(FieldTypeIcons.getIcon(FieldType.STRING), name.getImage(ann));
      assertEquals(AppProperties.getInstance().getFieldTypeColors().colorFor(FieldType.STRING), name.getForeground(ann));
      // A row without the field shows the column's type.
      assertSame(FieldTypeIcons.getIcon(FieldType.STRING), cells("city").getImage(view.rows.get(1)));

      // Setting the checkbox alone changes nothing until its Selection listener runs, so every
      // toggle is followed by notifyListeners.
      view.typeIcons.setSelection(false);
      view.typeIcons.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertNull(name.getImage(ann));
      // The table item loses its image too, not just a new provider, so the toggle reaches the
      // rows already drawn.
      assertNull(view.viewer.getTable().getItem(0).getImage(1));
      view.typeColors.setSelection(false);
      view.typeColors.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertNull(name.getForeground(ann));
      view.typeIcons.setSelection(true);
      view.typeColors.setSelection(true);
      // Icons and colours are ticked again without an event, then plain mode is switched on; plain
      // mode still gives neither image nor colour.
      view.plain.setSelection(true);
      view.plain.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertNull(name.getImage(ann));
      assertNull(name.getForeground(ann));
      // With the name column hidden and plain mode switched off again, the name cell is expected
      // to stay without image and colour.
      view.setColumnHidden(view.columns.get(1), true);
      view.plain.setSelection(false);
      view.plain.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertNull(name.getImage(ann));
      assertNull(name.getForeground(ann));
    }

  @Test
  void objectIdCellsTellWhenTheIdWasMade()
    {
      // The tooltip is "Created " plus the time embedded in the id, formatted with the app's
      // formatter in its configured zone.
      assertEquals("Created " + t3.utils.time.DateFormatterFactory.getFormatter().format(ID.getDate().toInstant().atZone(AppProperties.getInstance().getZoneId())),
          cells("_id").getToolTipText(view.rows.get(0)));
      // Other types have no tooltip, and neither does a cell whose field is missing.
      assertNull(cells("name").getToolTipText(view.rows.get(0)));
      assertNull(cells("city").getToolTipText(view.rows.get(1)));
    }

  static List<String> highlighted(StyledString text)
    {
      // Keeps only the ranges whose background is the match colour, so other styling in the cell
      // is ignored, and returns the text under each.
      return java.util.Arrays.stream(text.getStyleRanges()).filter(r -> Colors.getMatchBackground().equals(r.background))
          .map(r -> text.getString().substring(r.start, r.start + r.length)).collect(Collectors.toList());
    }

  @Test
  void searchMarksMatchesHighlightsThemAndRecordsTheFeature()
    {
      // Cleared first so the final assertion proves that this search recorded the feature.
      ProgressTracker.INSTANCE.getProgress().clear();
      // With false the match ignores case: "Oslo" gives two separate ranges, "O" and "o".
      view.search("o", false);
      assertEquals(List.of("O", "o"), highlighted(cells("city").getStyledText(view.rows.get(0))));
      assertEquals(List.of("o"), highlighted(cells("name").getStyledText(view.rows.get(1))));
      assertEquals(List.of(), highlighted(cells("name").getStyledText(view.rows.get(0))));
      assertTrue(ProgressTracker.INSTANCE.getProgress().contains(QuickstartFeature.SEARCH_IN_RESULTS));

      view.search("oslo", false);
      // When the search covers the whole value, the whole cell text is highlighted, quotes
      // included.
      assertEquals(List.of("\"Oslo\""), highlighted(cells("city").getStyledText(view.rows.get(0))));
      // With true the match respects case, so lower-case "oslo" no longer matches "Oslo".
      view.search("oslo", true);
      assertEquals(List.of(), highlighted(cells("city").getStyledText(view.rows.get(0))));
      // An empty search removes the earlier marks.
      view.search("", false);
      assertEquals(List.of(), highlighted(cells("name").getStyledText(view.rows.get(1))));
    }

  @Test
  void cellRulesForRowsSyncSidesAttributesAndThePatternCache()
    {
      CellLabelProvider name = cells("name");
      // A null row gives empty text and null for everything else, with no exception.
      assertEquals("", name.getText(null));
      assertNull(name.getImage(null));
      assertNull(name.getForeground(null));
      assertNull(name.getBackground(null));
      assertNull(name.getToolTipText(null));

      JsonDocument doc = new JsonDocument();
      doc.addChild(new FieldNode("name", FieldType.STRING, "Cy"));
      // A target-only row shows its field as empty text, but the cell takes the sync state's
      // colour as background.
      TableRow targetOnly = new TableRow(doc, SyncState.TARGET_ONLY_SOURCE_SIDE);
      assertEquals("", name.getText(targetOnly));
      assertEquals(SyncState.TARGET_ONLY_SOURCE_SIDE.getSyncColour(), name.getBackground(targetOnly));
      // Same document without a sync state: no background.
      TableRow plainRow = new TableRow(doc, null);
      assertNull(name.getBackground(plainRow));
      Color marked = new Color(new RGB(1, 2, 3));
      // A ColorAttribute on the document becomes the cell's foreground, the very same Color
      // instance.
      doc.addAttribute(new ColorAttribute(marked));
      assertSame(marked, name.getForeground(plainRow));

      // The compiled pattern follows the search text and the case flag of each node.
      FieldNode cy = doc.getChild("name");
      // "c" ignoring case marks "C"; changing the text to "y" must produce a new pattern rather
      // than reuse the old one.
      cy.setSearchMatch("c", false, false);
      assertEquals(List.of("C"), highlighted(name.getStyledText(plainRow)));
      cy.setSearchMatch("y", false, false);
      assertEquals(List.of("y"), highlighted(name.getStyledText(plainRow)));
      // Same letter, case flag on then off: "Y" finds nothing in "Cy", then finds "y" again, so a
      // cached pattern is not reused across a change of flag.
      cy.setSearchMatch("Y", true, false);
      assertEquals(List.of(), highlighted(name.getStyledText(plainRow)));
      cy.setSearchMatch("Y", false, false);
      assertEquals(List.of("y"), highlighted(name.getStyledText(plainRow)));
    }
}
