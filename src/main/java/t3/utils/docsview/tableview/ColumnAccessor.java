/*
 * Reads one column's cell from a row. findField looks up the field by name among the top-level
 * fields of the row's document. findType ignores the row and returns the type recorded when the
 * column was made, and the fallback text is the same for every row.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;

/**
 * A column: the top-level field of that name in each row, and the type the column shows where a
 * row lacks it.
 */
public class ColumnAccessor {
    static final String FALLBACK_TEXT = "(missing)";

    private final String fieldName;
    private final FieldType type;

    ColumnAccessor(String fieldName, FieldType type) {
        this.fieldName = fieldName;
        this.type = type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Optional<FieldNode> findField(TableRow row) {
        // Empty when the row's document has no field of this name; when names repeat, getChild
        // returns the first one.
        return Optional.ofNullable(row.getDocument().getChild(fieldName));
    }

    public Optional<FieldType> findType(TableRow row) {
        return Optional.ofNullable(type);
    }

    public String getFallbackText(TableRow row) {
        return FALLBACK_TEXT;
    }
}
