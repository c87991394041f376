/*
 * An empty storage entry typed "ExportTask", the name TaskRepository dispatches on.
 */
package app.task;

import t3.utils.storage.StorageEntry;

/**
 * The stored form of an ExportTask.
 */
public class ExportTaskEntry extends StorageEntry {
    public ExportTaskEntry() {
        super("ExportTask");
    }
}
