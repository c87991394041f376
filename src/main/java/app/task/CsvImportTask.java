package app.task;

/**
 * The CSV import task type, as far as storage names it; the program has no CSV import.
 */
public class CsvImportTask {
}
