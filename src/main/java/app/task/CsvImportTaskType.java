package app.task;

import t3.utils.storage.TaskTypeBase;

/**
 * Storage type descriptor for CSV import tasks; the type string is used as the persisted type
 * name.
 */
class CsvImportTaskType extends TaskTypeBase {

    final CsvImportTask taskType;

    CsvImportTaskType(CsvImportTask taskType) {
        this.taskType = taskType;
    }

    @Override
    public String getType() {
        return "CSVImportTask";
    }

}
