/*
 * A Task that carries only the base fields, stored under the folderMap key of a TaskFolder entry;
 * the root flag marks the single top node that the list view builds, and that node is not a
 * folder.
 */
package app.task;

import java.util.Map;

import t3.utils.storage.StorageEntry;

/**
 * A folder of saved tasks, or with root set the top of them all.
 */
public class TaskFolder extends Task {

    static final String TYPE_NAME = "TaskFolder";

    private final boolean root;

    public TaskFolder(String name, boolean root) {
        super(name);
        this.root = root;
        init();
    }

    TaskFolder(Map<String, Object> map) {
        super(map);
        // A folder read from storage is never the root.
        this.root = false;
    }

    @Override
    public boolean isFolder() {
        // Because the root is not a folder, Hierarchy.findFolder never returns it.
        return !root;
    }

    @Override
    public boolean isRoot() {
        return root;
    }

    @Override
    public Task duplicate() {
        // The duplicate is a new folder with a new id and no parent; only the name is carried
        // over, not the tasks inside.
        return new TaskFolder(getName(), false);
    }

    @Override
    public StorageEntry toStorageEntry() {
        StorageEntry entry = new StorageEntry(TYPE_NAME);
        // This key matches what TaskRepository.fromStorageEntry reads for this type.
        entry.put("folderMap", toMap());
        return entry;
    }
}
