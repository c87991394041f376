package app.task;

/**
 * The BSON folder import task type, as far as storage names it; the program has no BSON import.
 */
public class BsonFolderImportTask {
}
