/*
 * Wraps an export job as a task that can be stored, scheduled, confirmed and run, and hands
 * validation, feature checks, source listing and the description to the job and its units.
 * Instances come from create or fromMap, which both call init after construction. toMap writes a
 * version number and the nested job map, and the map constructor reads either that layout or an
 * older one in which the map itself is the job. run goes through TaskRunner, while execute starts
 * the job directly through GuiManager.
 */
package app.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.GuiManager;
import t3.dataman.gui.TaskRunner;
import t3.model.ItemKind;
import t3.task.support.TaskConfirmDialogs;
import t3.task.support.TaskKind;
import t3.task.support.TaskOperation;
import t3.utils.Feature;
import t3.utils.FeatureGate;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.execution.listener.ExecutionListener;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ExportUnit;
import t3.utils.storage.StorageEntry;

/**
 * An export task that wraps an {@link ExportJob}.
 */
public final class ExportTask extends Task {

    /**
     * toMap writes this under "version", and the presence of that key is what the map constructor
     * uses to choose the nested layout.
     */
    private final static int VERSION = 1;
    private static final String TYPE_NAME = "ExportTask";

    private final ExportJob job;

    /**
     * Construction is followed by init here, as it is in fromMap.
     */
    public static ExportTask create(String name, ExportJob job) {
        ExportTask task = new ExportTask(name, job);
        task.init();
        return task;
    }

    private ExportTask(String name, ExportJob job) {
        super(name);
        this.job = job;
    }

    static ExportTask fromMap(Map<String, Object> map) {
        ExportTask task = new ExportTask(map);
        task.init();
        return task;
    }

    ExportTask(Map<String, Object> map) {
        super(map);
        // A map with "version" holds the job under "exportJob"; any other map is treated as the
        // job itself, so both stored layouts load.
        if (map.containsKey("version")) { // Version 1.
            job = new ExportJob((Map<String, Object>) map.get("exportJob"));
        } else { // Old version, must be wrapping an ExportJob map.
            job = new ExportJob(map);
        }
    }

    @Override
    public boolean requiresPylo() {
        // Units are only consulted when the job's checkSources option is on; otherwise the result
        // is false.
        if (job.getOptions().checkSources) {
            for (ExportUnit e : job.getUnits()) {
                if (e.requiresPylo()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean usesOnlyOwnedConnections() {
        if (job.getOptions().checkSources) {
            for (ExportUnit unit : job.getUnits()) {
                // A connection id that is not found in the registry does not count against
                // ownership; only a connection that is found and not owned makes the result false.
                // With checkSources off, the result is true.
                ConnectionEntry connection = ConnectionRegistry.getInstance().find(unit.getConnectionId());
                if (connection != null && !connection.isOwned()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean hasValidTargets() {
        // Gathers every unit's target into an unmodifiable list and lets ExportTasks judge the
        // targets together.
        return ExportTasks.areTargetsValid(job.getUnits().stream().map(ExportUnit::getTarget)
                .collect(Collectors.toUnmodifiableList()));
    }

    @Override
    public boolean needsReview() {
        return getJob().getUnits().stream().anyMatch(ExportUnit::needsReview);
    }

    @Override
    public TaskKind getKind() {
        return TaskKind.EXPORT;
    }

    public ExportJob getJob() {
        return job;
    }

    @Override
    public void run(ExecutionListener listener) {
        TaskRunner.getInstance().run(listener, this);
    }

    @Override
    public boolean isValid() {
        // Both the base task checks and the job's own validation must pass.
        return super.isValid() && job.getValidationErrors().isEmpty();
    }

    @Override
    public boolean checkRequiredFeatures() {
        // Stops at the first feature that the gate rejects for the main shell; unlike
        // hasRequiredFeatures, this goes through checkFeature with a shell rather than only
        // querying.
        for (Feature l : job.getRequiredFeatures()) {
            if (!FeatureGate.checkFeature(GuiManager.getShell(), l)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasRequiredFeatures() {
        return job.getRequiredFeatures().stream().allMatch(FeatureGate::hasFeature);
    }

    @Override
    public List getSources() {
        // Flattens every unit's sources into one list, in unit order.
        return job.getUnits().stream().flatMap(e -> e.getSources().stream()).collect(Collectors.toList());
    }

    @Override
    public List getValidationErrors() {
        // Appends the job's errors to the list the base class returns, so the base errors come
        // first.
        List messages = super.getValidationErrors();
        messages.addAll(job.getValidationErrors());
        return messages;
    }

    @Override
    public boolean confirmExecution(Shell shell) {
        // Only enabled units are counted: a job with 5 units, 2 of them disabled, reports 3.
        return TaskConfirmDialogs.confirmExport(shell,
                (int) job.getUnits().stream().filter(e -> !e.isDisabled()).count(), TaskOperation.JOB_EXECUTION);
    }

    @Override
    public boolean confirmScheduling(Shell shell) {
        return TaskConfirmDialogs.confirmExport(shell,
                (int) job.getUnits().stream().filter(e -> !e.isDisabled()).count(), TaskOperation.JOB_SCHEDULING);
    }

    @Override
    public void onScheduled(Shell shell) {
        ExportTasks.afterScheduling(shell, job.getUnits());
    }

    @Override
    public void execute(boolean measureWithTelemetry) {
        GuiManager.getInstance().startJob(job, measureWithTelemetry);
    }

    @Override
    public String getDescription() {
        return this.job.getDescription();
    }

    @Override
    public Task duplicate() {
        // The duplicate keeps the same name and gets a copied job.
        return new ExportTask(getName(), job.copy());
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("version", VERSION);
        map.put("exportJob", job.toMap());
        return map;
    }

    @Override
    public StorageEntry toStorageEntry() {
        StorageEntry entry = new ExportTaskEntry();
        // The task map is stored under "exportTaskMap" inside an ExportTaskEntry.
        entry.put("exportTaskMap", this.toMap());
        return entry;
    }

    @Override
    public ItemKind getItemKind() {
        return getKind();
    }

}
