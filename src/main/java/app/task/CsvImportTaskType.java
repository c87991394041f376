/*
 * Pairs a CsvImportTask with the fixed type string "CSVImportTask", which this TaskTypeBase
 * subclass returns from getType.
 */
package app.task;

import t3.utils.storage.TaskTypeBase;

class CsvImportTaskType extends TaskTypeBase {

    final CsvImportTask task;

    CsvImportTaskType(CsvImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CSVImportTask";
    }

}
