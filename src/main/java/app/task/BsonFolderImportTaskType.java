/*
 * Pairs a BsonFolderImportTask with the fixed type string "BSONFolderImportTask", which this
 * TaskTypeBase subclass returns from getType.
 */
package app.task;

import t3.utils.storage.TaskTypeBase;

class BsonFolderImportTaskType extends TaskTypeBase {

    final BsonFolderImportTask task;

    BsonFolderImportTaskType(BsonFolderImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "BSONFolderImportTask";
    }

}
