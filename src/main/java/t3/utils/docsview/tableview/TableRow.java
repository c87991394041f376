/*
 * Pairs a parsed document with an Entry that carries its SyncState. Every row gets its own new
 * Entry even when the state is null, so getEntry never returns null, though the state inside it
 * may be null.
 */
package t3.utils.docsview.tableview;

import t3.utils.document.JsonDocument;
import t3.utils.document.SyncState;

/**
 * One document of the view, with the entry it stands for.
 */
public class TableRow {

    /**
     * Where a compared row exists; null when nothing is compared.
     */
    public static class Entry {
        private final SyncState syncState;

        Entry(SyncState syncState) {
            this.syncState = syncState;
        }

        public SyncState getSyncState() {
            return syncState;
        }
    }

    private final JsonDocument document;
    private final Entry entry;

    public TableRow(JsonDocument document, SyncState syncState) {
        this.document = document;
        this.entry = new Entry(syncState);
    }

    public JsonDocument getDocument() {
        return document;
    }

    public Entry getEntry() {
        return entry;
    }
}
