/*
 * Shows up to a thousand documents of a MongoDB collection in a JFace table. The constructor lays
 * out the display toggles, the search box and the table, then load reads the documents, parses
 * each one again into a JsonDocument tree, and makes one column per distinct top-level field name.
 * Each column gets a label provider over this view and viewState. The toggles, the header context
 * menu and the search each change shared state (displayOptions, plainMode, viewState or the
 * fields' search marks) and then refresh the viewer so every cell is drawn again.
 */
package t3.utils.docsview.tableview;

import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import app.utils.json.shell.ShellJsonParser;
import t3.dataman.gui.actions.CompositeController;
import t3.utils.WriterMode;
import t3.utils.bson.json.JsonEncoder;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.document.FieldNode;
import t3.utils.document.JsonDocument;
import t3.utils.lexer.JsonParseException;
import t3.utils.progress.EventDispatcher;
import t3.utils.support.AppProperties;
import t3.utils.time.DateFormatterFactory;
import t3.utils.viewers.RichLabelProvider;

/**
 * The documents of a collection as a table: a row per document, a column per top-level field,
 * the display options, and search in the results.
 */
public class DocsTableView extends Composite {
    /**
     * The most documents a view reads.
     */
    static final int LIMIT = 1000;

    /**
     * Whether cells show their type's icon and colour.
     */
    public static class DisplayOptions {
        /**
         * Both start true to match the initial selection of the two toggles; the controller copies
         * the toggle states into them on every change.
         */
        private boolean showTypeIcons = true;
        private boolean showTypeColors = true;

        public boolean isShowTypeIcons() {
            return showTypeIcons;
        }

        public boolean isShowTypeColors() {
            return showTypeColors;
        }
    }

    /**
     * Formats values with the shell JSON encoder.
     */
    public static class ValueFormatter {
        public String format(FieldNode node) {
            // A fresh encoder is made on every call, and only the text of its result is kept.
            return new JsonEncoder().encode(node, WriterMode.FIELD_VALUE_ONLY).text;
        }

        /**
         * @return when the ObjectId was made, in the zone of the settings
         */
        public String getObjectIdTooltip(Object value) {
            // The value must be an ObjectId, or the cast throws ClassCastException. The creation
            // time embedded in the ObjectId, in whole seconds, is placed in the zone from
            // AppProperties and then formatted by the shared date formatter.
            return "Created " + DateFormatterFactory.getFormatter().format(((ObjectId) value).getDate().toInstant().atZone(AppProperties.getInstance().getZoneId()));
        }
    }

    /**
     * A RichLabelProvider as the styled, coloured cells and tooltips of a column.
     */
    private static class RichCells extends DelegatingStyledCellLabelProvider {
        /**
         * Also kept here, beside the Styled delegate, so the tooltip that
         * ColumnViewerToolTipSupport asks this provider for comes from the same RichLabelProvider
         * as the cell text.
         */
        private final RichLabelProvider rich;

        RichCells(final RichLabelProvider rich) {
            super(new Styled(rich));
            this.rich = rich;
        }

        @Override
        public String getToolTipText(final Object element) {
            return rich.getToolTipText(element);
        }
    }

    /**
     * Forwards text, image, colours and font to the RichLabelProvider.
     * DelegatingStyledCellLabelProvider applies colours and font only because this delegate
     * implements IColorProvider and IFontProvider.
     */
    private static class Styled extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider, IFontProvider {
        private final RichLabelProvider rich;

        Styled(final RichLabelProvider rich) {
            this.rich = rich;
        }

        @Override
        public StyledString getStyledText(final Object element) {
            return rich.getStyledText(element);
        }

        @Override
        public Image getImage(final Object element) {
            return rich.getImage(element);
        }

        @Override
        public Color getForeground(final Object element) {
            return rich.getForeground(element);
        }

        @Override
        public Color getBackground(final Object element) {
            return rich.getBackground(element);
        }

        @Override
        public Font getFont(final Object element) {
            return rich.getFont(element);
        }
    }

    final ValueFormatter valueFormatter = new ValueFormatter();
    final DisplayOptions displayOptions = new DisplayOptions();
    /**
     * Copied from the Plain toggle by the controller below; it starts false, like the toggle.
     */
    boolean plainMode;
    final DocsTableViewState viewState = new DocsTableViewState();
    /**
     * One row per loaded document, in the order the cursor returned them. This list is also the
     * viewer's input, and ArrayContentProvider reads it again on each refresh.
     */
    final List<TableRow> rows = new ArrayList<>();
    /**
     * Columns in the order their field names were first seen. The same instances are stored as
     * table column data and used as viewState keys.
     */
    final List<ColumnAccessor> columns = new ArrayList<>();
    final TableViewer viewer;
    final Button typeIcons;
    final Button typeColors;
    final Button plain;
    final Text searchText;
    final Button caseSensitive;

    /**
     * Reads the collection's first documents and shows them.
     */
    public DocsTableView(final Composite parent, final MongoCollection<Document> collection) throws JsonParseException {
        super(parent, SWT.NONE);
        // Six grid columns, one per control: three toggles, the search text, the case box and the
        // Search button. The table below spans all six.
        setLayout(new GridLayout(6, false));
        typeIcons = toggle("Type icons", true);
        typeColors = toggle("Type colours", true);
        plain = toggle("Plain", false);
        searchText = new Text(this, SWT.BORDER | SWT.SEARCH);
        // Only the search text grabs spare width, so it is the control that stretches with the
        // window.
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchText.setMessage("Search in results");
        caseSensitive = new Button(this, SWT.CHECK);
        caseSensitive.setText("Aa");
        final Button search = new Button(this, SWT.PUSH);
        search.setText("Search");
        // The Search button and Enter in the search field (DefaultSelection) both run the same
        // search with the current case setting.
        search.addListener(SWT.Selection, e -> search(searchText.getText(), caseSensitive.getSelection()));
        searchText.addListener(SWT.DefaultSelection, e -> search(searchText.getText(), caseSensitive.getSelection()));

        viewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Turns on cell tooltips for the viewer; without this call, the tooltip text from
        // RichCells would never be shown.
        ColumnViewerToolTipSupport.enableFor(viewer);
        // Runs after the viewer exists, because load adds columns to it and sets its input. A
        // parse failure escapes the constructor.
        load(collection);

        // refresh copies the three toggle states into the shared fields, and update refreshes the
        // viewer so the label providers read the new values; the controller is attached to each
        // toggle below.
        final CompositeController controller = new CompositeController() {
            @Override
            public void refresh(final Composite panel) {
                displayOptions.showTypeIcons = typeIcons.getSelection();
                displayOptions.showTypeColors = typeColors.getSelection();
                plainMode = plain.getSelection();
            }

            @Override
            public void update(final Composite panel) {
                viewer.refresh();
            }
        };
        controller.attach(typeIcons, this);
        controller.attach(typeColors, this);
        controller.attach(plain, this);
        // MenuDetect fires before any menu opens, so headerMenu can swap in a header menu or
        // remove the menu. The event's coordinates are relative to the display.
        viewer.getTable().addListener(SWT.MenuDetect, e -> headerMenu(e.x, e.y));
    }

    private Button toggle(final String text, final boolean selected) {
        final Button button = new Button(this, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        return button;
    }

    private void load(final MongoCollection<Document> collection) throws JsonParseException {
        // The LinkedHashMap keeps field names in first-seen order and makes each name a column
        // only once.
        final Map<String, ColumnAccessor> byName = new LinkedHashMap<>();
        final JsonEncoder encoder = new JsonEncoder();
        final ShellJsonParser parser = new ShellJsonParser();
        // At most LIMIT documents are read, in whatever order the server returns them, because no
        // sort is given.
        for (final Document document : collection.find().limit(LIMIT)) {
            // Each driver Document is encoded to text and then parsed, so that rows hold
            // JsonDocument trees of FieldNodes rather than driver objects.
            final JsonDocument parsed = parser.parseDocumentFull(encoder.encode(document).text, false, true, true);
            parsed.setKeyName("_id");
            // No sync state is passed, because this view compares nothing; the row still gets an
            // Entry, whose state is null.
            final TableRow row = new TableRow(parsed, null);
            rows.add(row);
            for (final FieldNode field : (List<FieldNode>) parsed.getChildren()) {
                // The column's type comes from the first document that has the field, and later
                // documents never change it. For example, a: 1 followed by a: "x" keeps the type
                // of the 1.
                byName.computeIfAbsent(field.getName(), name -> new ColumnAccessor(name, field.getType()));
            }
        }
        columns.addAll(byName.values());
        for (final ColumnAccessor column : columns) {
            final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
            viewerColumn.getColumn().setText(column.getFieldName());
            viewerColumn.getColumn().setWidth(160);
            // The accessor is stored on the SWT column so that headerMenu can map a clicked header
            // back to it.
            viewerColumn.getColumn().setData(column);
            // Each column's cells come from a CellLabelProvider over this view, the shared
            // viewState and the column, wrapped in RichCells for styling and tooltips.
            viewerColumn.setLabelProvider(new RichCells(new CellLabelProvider(this, viewState, column)));
        }
        // The input is set once, after all columns exist; later changes show through refresh.
        viewer.setInput(rows);
    }

    /**
     * On a column header, offers to hide that column or show all again.
     */
    private void headerMenu(final int x, final int y) {
        final Table table = viewer.getTable();
        // toControl converts the display coordinates to table coordinates, so they can be compared
        // with the header height and with the column edges.
        final Point at = table.toControl(x, y);
        // A click below the header leaves the table with no menu at all, which also drops any
        // header menu set earlier. For example, with a header 25 pixels high, y = 40 gives no
        // menu.
        if (at.y > table.getHeaderHeight()) {
            table.setMenu(null);
            return;
        }
        // Starting at minus the horizontal scroll offset aligns column edges with the screen.
        // Scrolled by 100, the first column of width 160 spans -100 to 60.
        int left = -table.getHorizontalBar().getSelection();
        // getColumnOrder gives the columns in display order, and each value is the index of a
        // column in creation order.
        for (final int index : table.getColumnOrder()) {
            final int width = table.getColumn(index).getWidth();
            // Example: with two columns of width 160 and no scrolling, x = 200 falls in the second
            // column, which spans 160 to 320.
            if (at.x >= left && at.x < left + width) {
                final ColumnAccessor column = (ColumnAccessor) table.getColumn(index).getData();
                final Menu menu = new Menu(table);
                final MenuItem hide = new MenuItem(menu, SWT.PUSH);
                hide.setText("Hide column " + column.getFieldName());
                hide.addListener(SWT.Selection, e -> setColumnHidden(column, true));
                final MenuItem showAll = new MenuItem(menu, SWT.PUSH);
                showAll.setText("Show all columns");
                // Clears the hidden mark on every column; setColumnHidden refreshes the viewer
                // once for each column.
                showAll.addListener(SWT.Selection, e -> columns.forEach(c -> setColumnHidden(c, false)));
                // Setting the menu here lets the platform show it for this MenuDetect. A click on
                // the header past the last column matches no column and leaves the table's current
                // menu in place.
                table.setMenu(menu);
                return;
            }
            left += width;
        }
    }

    void setColumnHidden(final ColumnAccessor column, final boolean hidden) {
        viewState.setColumnHidden(column, hidden);
        // Only viewState changes here, and no SWT column is touched; the refresh makes the label
        // providers read the new state.
        viewer.refresh();
    }

    /**
     * Marks the top-level fields whose value holds the text: a whole match when the value is the
     * text, else each occurrence; an empty text clears the marks.
     */
    void search(final String text, final boolean matchCase) {
        // Only the top-level fields of each row are marked, and nested fields keep whatever mark
        // they had. Containers return empty matchable text, so object and array fields never match
        // a non-empty search.
        for (final TableRow row : rows) {
            for (final FieldNode field : (List<FieldNode>) row.getDocument().getChildren()) {
                final String value = field.getMatchableText();
                // whole is computed for every field, even when found is false. For example, value
                // "Abc" and text "abc" give whole and found both true with case off, and both
                // false with case on.
                final boolean whole = matchCase ? value.equals(text) : value.equalsIgnoreCase(text);
                // With case off, both sides are lowercased in the default locale before the
                // contains check.
                final boolean found = matchCase ? value.contains(text) : value.toLowerCase().contains(text.toLowerCase());
                // Every top-level mark is rewritten on each search, and a miss or an empty text
                // passes null, which clears it. For example, value "hello" and text "ell" give
                // found but not whole, so the field keeps "ell" as a partial match.
                field.setSearchMatch(!text.isEmpty() && found ? text : null, matchCase, whole);
            }
        }
        // The viewer is refreshed once, after every field is marked, rather than once per field.
        viewer.refresh();
        if (!text.isEmpty()) {
            // Only a non-empty search is reported to the EventDispatcher; clearing the search is
            // not reported.
            EventDispatcher.INSTANCE.markQuerySearchInExecuted();
        }
    }
}
