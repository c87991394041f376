/*
 * Renders the cells of one table column, where each row is a TableRow. It supplies plain text,
 * styled text with search highlights, a type icon, foreground and sync background colours, and an
 * ObjectId tooltip. The Object-typed interface methods at the end cast each element and pass it to
 * a typed method. The typed methods resolve the cell's FieldNode through the ColumnAccessor and
 * check the shared DocsTableViewState and the owning view's options. styledText builds on
 * displayText and keeps the last compiled search pattern between calls.
 */
package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.docsview.FieldTypeIcons;
import t3.utils.document.ColorAttribute;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.document.JsonDocument;
import t3.utils.document.SyncState;
import t3.utils.gui.Colors;
import t3.utils.gui.TextStyler;
import t3.utils.support.AppProperties;
import t3.utils.viewers.RichLabelProvider;
import t3.utils.JsonText;

class CellLabelProvider implements RichLabelProvider {

    /**
     * Shared view state, queried with this column's accessor to learn whether the column is
     * hidden; a hidden column blanks the text, icon and type colour.
     */
    final DocsTableViewState viewState;
    final ColumnAccessor nodeLookup;
    final DocsTableView viewContext;

    private TextStyler plainStyle;
    private TextStyler highlightStyle;

    /**
     * Last compiled search pattern, reused while the search text and case sensitivity match
     * lastSearchText and lastCaseSensitive.
     */
    private Pattern searchPattern;
    private boolean lastCaseSensitive;
    private String lastSearchText;

    CellLabelProvider(DocsTableView viewContext, DocsTableViewState viewState, ColumnAccessor nodeLookup) {
        this.viewContext = viewContext;
        this.viewState = viewState;
        this.nodeLookup = nodeLookup;

        plainStyle = new TextStyler(null);
        highlightStyle = new TextStyler(null, Colors.getMatchForeground(), Colors.getMatchBackground());
    }

    public String displayText(TableRow element) {
        if (element == null) {
            return "";
        }

        // Hidden columns show nothing, even when the row holds a value for them.
        if (viewState.isColumnHidden(nodeLookup)) {
            return "";
        }

        // Rows in these two sync states show empty text, while syncBackground still colours them
        // by their state.
        if (EnumSet.of(SyncState.SOURCE_ONLY_TARGET_SIDE, SyncState.TARGET_ONLY_SOURCE_SIDE)
                .contains(element.getEntry().getSyncState())) {
            return "";
        }

        FieldNode node = nodeLookup.findField(element).orElse(null);

        // When the row has no field for this column, the accessor supplies the text instead of the
        // value formatter.
        if (node == null) {
            return nodeLookup.getFallbackText(element);
        }
        // Formatted values are shortened through JsonText.abbreviate with a limit of 256, so
        // styledText only searches this shortened text.
        return JsonText.abbreviate(viewContext.valueFormatter.format(node), 256);
    }

    public Image displayImage(TableRow element) {
        boolean showTypeIcons = viewContext.displayOptions.isShowTypeIcons();

        // Icons are off in plain mode or when type icons are disabled; these checks come before
        // the null check, so they apply to every row.
        if (viewContext.plainMode || !showTypeIcons) {
            return null;
        }

        if (element == null) {
            return null;
        }

        if (viewState.isColumnHidden(nodeLookup)) {
            return null;
        }

        // The type comes from the field when one exists; otherwise the accessor's own type lookup
        // supplies it.
        FieldType type = nodeLookup.findField(element)
            .map(FieldNode::getType)
            .orElseGet(() -> nodeLookup.findType(element).orElse(null));

        if (type == null) {
            return null;
        }

        return FieldTypeIcons.getIcon(type);
    }


    public Color syncBackground(TableRow element) {
        if (element == null) {
            return null;
        }

        Color color = null;
        if (element.getEntry().getSyncState() != null) {
            color = element.getEntry().getSyncState().getSyncColour();
        }

        return color;
    }

    public StyledString styledText(TableRow element) {
        FieldNode node = nodeLookup.findField(element).orElse(null);

        StyledString styledString = new StyledString();
        // Only nodes flagged with a search match are highlighted; a whole match highlights the
        // entire cell text.
        if (node != null && node.hasSearchMatch()) {
            if (node.isWholeMatch()) {
                styledString.append(displayText(element), highlightStyle);
            } else {
                String text = displayText(element);
                styledString.append(text, plainStyle);

                String pattern = node.getSearchText();

                // Recompiles only when no pattern exists yet, or when the search text or case
                // sensitivity differs from the cached values.
                if (searchPattern == null
                    || node.isCaseSensitive() != lastCaseSensitive
                    || !pattern.equals(lastSearchText)) {

                    // LITERAL makes regex metacharacters match themselves, so searching "a.b"
                    // matches only "a.b".
                    int options = Pattern.LITERAL;
                    if (!node.isCaseSensitive()) {
                        options |= Pattern.CASE_INSENSITIVE;
                    }
                    lastCaseSensitive = node.isCaseSensitive();
                    lastSearchText = pattern;
                    searchPattern = Pattern.compile(pattern, options);
                }

                Matcher matcher = searchPattern.matcher(text);
                List<Integer> startList = new ArrayList<>();
                while (matcher.find()) {
                    startList.add(matcher.start());
                }

                for (Integer start : startList) {
                    // Each highlight starts at a match and spans the search text's length; for
                    // "ab" in "xabab" the ranges start at 1 and 3, each 2 characters long.
                    styledString.setStyle(start, pattern.length(), highlightStyle);
                }
            }
        } else {
            styledString.append(displayText(element), plainStyle);
        }

        return styledString;
    }

    public Color foregroundColor(TableRow element) {
        if (element == null) {
            return null;
        }

        FieldNode node = nodeLookup.findField(element).orElse(null);
        if (node == null) {
            return null;
        }

        JsonDocument document = node.getDocument();

        if (document == null) {
            return null;
        }

        // A ColorAttribute on the field's document takes precedence; otherwise the colour from
        // typeColor is used, and that colour may be null.
        return document.findAttribute(ColorAttribute.class)
            .map(ColorAttribute::getColor)
            .orElse(typeColor(element));
    }

    private Color typeColor(TableRow element) {
        boolean showTypeColors = viewContext.displayOptions.isShowTypeColors();

        // Uses the same gating as displayImage: no colour in plain mode, with type colours off, or
        // for a hidden column.
        if (viewContext.plainMode || !showTypeColors) {
            return null;
        }

        if (viewState.isColumnHidden(nodeLookup)) {
            return null;
        }

        FieldType type = nodeLookup.findField(element)
            .map(FieldNode::getType)
            .orElseGet(() -> nodeLookup.findType(element).orElse(null));

        if (type == null) {
            return null;
        }

        // The RGB value comes from the application-wide field type colour settings and is turned
        // into a Color by Colors.getColor.
        return Colors.getColor(AppProperties.getInstance().getFieldTypeColors().colorFor(type).getRGB());
    }

    public Font displayFont(TableRow element) {
        return null;
    }

    public String tooltipText(TableRow element) {
        if (element == null) {
            return null;
        }

        FieldNode node = nodeLookup.findField(element).orElse(null);
        if (node == null) {
            return null;
        }

        // Only ObjectId fields get a tooltip, which the view's value formatter builds from the raw
        // value.
        if (node.getType() == FieldType.OBJECT_ID) {
            return viewContext.valueFormatter.getObjectIdTooltip(node.getValue());
        }
        return null;
    }

    /**
     * These overrides cast the viewer's element to TableRow, so any other element type throws
     * ClassCastException.
     */
    @Override
    public StyledString getStyledText(Object element) {
        return styledText((TableRow) element);
    }

    @Override
    public String getToolTipText(Object element) {
        return tooltipText((TableRow) element);
    }

    @Override
    public Font getFont(Object element) {
        return displayFont((TableRow) element);
    }

    @Override
    public Color getForeground(Object element) {
        return foregroundColor((TableRow) element);
    }

    @Override
    public Color getBackground(Object element) {
        return syncBackground((TableRow) element);
    }

    @Override
    public Image getImage(Object element) {
        return displayImage((TableRow) element);
    }

    @Override
    public String getText(Object element) {
        return displayText((TableRow) element);
    }

}
