/*
 * Loads every stored entry once, when the singleton is first asked for, and keeps the tasks in one
 * list that the UI reads directly. Each save adds or replaces one task by id, then rewrites the
 * whole file as a JSON document with a tasks array of storage entries. fromStorageEntry maps each
 * entry's type back to the matching task class.
 */
package app.task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.storage.StorageEntry;

/**
 * The saved tasks and folders, kept as tasks.json in the data directory.
 */
public class TaskRepository {
    private static TaskRepository instance;

    private final Path file;
    /**
     * Readers, such as streams in the list view, iterate a snapshot, so a save running meanwhile
     * does not disturb them.
     */
    private final List<Task> tasks = new CopyOnWriteArrayList<>();

    TaskRepository(Path file) {
        this.file = file;
        // With no file yet, the list starts empty.
        if (Files.exists(file)) {
            try {
                for (Document doc : Document.parse(Files.readString(file)).getList("tasks", Document.class)) {
                    tasks.add(fromStorageEntry(StorageEntry.fromDocument(doc)));
                }
            } catch (IOException | RuntimeException e) {
                // Any read or parse failure, including an unknown type, is only logged; entries
                // parsed before it stay in the list.
                Logger.error(e, "Saved tasks can't be read");
            }
        }
    }

    public static synchronized TaskRepository getInstance() {
        if (instance == null) {
            instance = new TaskRepository(AppPaths.getDataDirectory().resolve("tasks.json"));
        }
        return instance;
    }

    static Task fromStorageEntry(StorageEntry entry) {
        // Each type reads its own map key and hands that map to the matching class's factory or
        // constructor.
        switch (entry.getType()) {
            case "ExportTask":
                return ExportTask.fromMap((Map<String, Object>) entry.get("exportTaskMap"));
            case "IntelliShellScriptTask":
                return IntelliShellScriptTask.fromMap((Map<String, Object>) entry.get("intelliShellScriptTaskMap"));
            case TaskFolder.TYPE_NAME:
                return new TaskFolder((Map<String, Object>) entry.get("folderMap"));
            default:
                throw new IllegalArgumentException("Unknown task type: " + entry.getType());
        }
    }

    public List<Task> getTasks() {
        // The live list, not a copy, so changes made by save show up for every holder.
        return tasks;
    }

    /**
     * Adds the task, or replaces the saved one with its id, and writes them all.
     */
    public synchronized void save(Task task) throws IOException {
        // Gives a new task its id before the lookup, since equals needs an id to find the stored
        // one.
        task.init();
        int index = tasks.indexOf(task);
        if (index < 0) {
            tasks.add(task);
        } else {
            tasks.set(index, task);
        }
        List<Document> docs = new ArrayList<>();
        tasks.forEach(t -> docs.add(t.toStorageEntry().toDocument()));
        Files.createDirectories(file.getParent());
        // Rewrites the whole file with every task, not just the one being saved.
        Files.writeString(file, new Document("tasks", docs).toJson(), StandardCharsets.UTF_8);
    }
}
