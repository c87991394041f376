/*
 * Base of every saved task and folder. It holds the shared fields, writes them into a map with
 * toMap and reads them back through the map constructor. Subclasses wrap that map in a
 * StorageEntry, which TaskRepository turns back into the right kind. Identity is the UUID, which
 * init assigns when none exists, and equals and hashCode follow it. Running goes through
 * TaskRunner, and the check and confirm hooks answer yes by default.
 */
package app.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.TaskRunner;
import t3.model.ItemKind;
import t3.task.support.TaskKind;
import t3.utils.execution.listener.ExecutionListener;
import t3.utils.storage.StorageEntry;

/**
 * A saved task, or a folder of them: its id, name, folder, schedule and last run. Task kinds
 * override what running, checking and storing them means; the defaults fit a folder.
 */
public abstract class Task {

    private UUID id;
    private String name;
    private UUID parentId;
    private Schedule schedule;
    private boolean scheduleEnabled = true;
    private Instant lastRunTime;

    protected Task(String name) {
        this.name = name;
    }

    /**
     * Reads the values toMap writes.
     */
    protected Task(Map<String, Object> map) {
        // A stored task without an id gets a fresh one when loaded, so it differs from every other
        // task.
        this.id = map.get("id") != null ? UUID.fromString((String) map.get("id")) : UUID.randomUUID();
        this.name = (String) map.get("name");
        this.parentId = map.get("parentId") == null ? null : UUID.fromString((String) map.get("parentId"));
        this.schedule = map.get("schedule") == null ? null : Schedule.fromMap((Map<String, Object>) map.get("schedule"));
        // Only a stored false disables the schedule; a missing or null value keeps it enabled.
        this.scheduleEnabled = !Boolean.FALSE.equals(map.get("scheduleEnabled"));
        // Stored as epoch milliseconds and read through Number, so either integer width from the
        // parsed JSON is accepted.
        this.lastRunTime = map.get("lastRunTime") == null ? null : Instant.ofEpochMilli(((Number) map.get("lastRunTime")).longValue());
    }

    /**
     * Called by the factories once the task's own parts are in place: a new task gets its id here.
     * A duplicate, made without it, gets its id when it is first saved.
     */
    protected void init() {
        // Fills only a missing id, so calling this again, as TaskRepository.save does on every
        // save, keeps the id.
        if (id == null) {
            id = UUID.randomUUID();
        }
    }

    /**
     * Null values are written as null entries rather than left out; the map constructor treats
     * both cases the same.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id == null ? null : id.toString());
        map.put("name", name);
        map.put("parentId", parentId == null ? null : parentId.toString());
        map.put("schedule", schedule == null ? null : schedule.toMap());
        map.put("scheduleEnabled", scheduleEnabled);
        map.put("lastRunTime", lastRunTime == null ? null : lastRunTime.toEpochMilli());
        return map;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    public Object getParentId() {
        return parentId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public boolean hasParent() {
        return parentId != null;
    }

    public boolean isRoot() {
        return false;
    }

    public boolean isFolder() {
        return false;
    }

    public Instant getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(Instant lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public boolean isScheduleEnabled() {
        return scheduleEnabled;
    }

    public TaskKind getKind() {
        return null;
    }

    public ItemKind getItemKind() {
        // A folder's kind stays null, so its item kind is null too.
        return getKind();
    }

    public boolean isValid() {
        // Uses the same name rule as getValidationErrors, whose list is empty exactly when this is
        // true for the base class.
        return name != null && !name.isBlank();
    }

    /**
     * @return a new list of what keeps the task from running
     */
    public List getValidationErrors() {
        List<String> errors = new ArrayList<>();
        if (name == null || name.isBlank()) {
            errors.add("The task has no name.");
        }
        return errors;
    }

    /**
     * @return a copy to edit: the same task, read again from its stored form
     */
    public Task getEditCopy() {
        // The copy is a new object with the same id, so it equals this task and saving it replaces
        // the stored one.
        return TaskRepository.fromStorageEntry(toStorageEntry());
    }

    public abstract Task duplicate();

    public abstract StorageEntry toStorageEntry();

    public void run(ExecutionListener listener) {
        // Hands this task and the listener to the TaskRunner singleton.
        TaskRunner.getInstance().run(listener, this);
    }

    public void execute(boolean measureWithTelemetry) {
    }

    public List getSources() {
        return new ArrayList<>();
    }

    public String getDescription() {
        return name;
    }

    public boolean requiresPylo() {
        return false;
    }

    public boolean usesOnlyOwnedConnections() {
        return true;
    }

    public boolean hasValidTargets() {
        return true;
    }

    public boolean needsReview() {
        return false;
    }

    public boolean checkRequiredFeatures() {
        return true;
    }

    public boolean hasRequiredFeatures() {
        return true;
    }

    public boolean confirmExecution(Shell shell) {
        return true;
    }

    public boolean confirmScheduling(Shell shell) {
        return true;
    }

    public void onScheduled(Shell shell) {
    }

    @Override
    public boolean equals(Object o) {
        // Tasks are equal by id; two tasks without ids are equal only when they are the same
        // object.
        return this == o || o instanceof Task && id != null && id.equals(((Task) o).id);
    }

    @Override
    public int hashCode() {
        // Without an id the hash is the object's identity, which agrees with equals; the hash
        // changes once init sets an id.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
