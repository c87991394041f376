/*
 * An empty storage entry of type "IntelliShellScriptTask", the type name TaskRepository dispatches
 * on.
 */
package app.task;

import t3.utils.storage.StorageEntry;

/**
 * The stored form of an IntelliShellScriptTask.
 */
public class IntelliShellScriptTaskEntry extends StorageEntry {
    public IntelliShellScriptTaskEntry() {
        super("IntelliShellScriptTask");
    }
}
