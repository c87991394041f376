/*
 * Wraps an IntelliShell script job as a task that can be run, confirmed, described, copied and
 * stored. create and fromMap construct the task and then call init. The map constructor reads the
 * job from the "intelliShellScriptJob" key, which toMap writes next to a version number. run goes
 * through TaskRunner, with telemetry off unless the two-argument overload is used, while execute
 * starts the job directly on GuiManager.
 */
package app.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.GuiManager;
import t3.dataman.gui.TaskRunner;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptJob;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptUnit;
import t3.model.ItemKind;
import t3.task.support.TaskConfirmDialogs;
import t3.task.support.TaskKind;
import t3.task.support.TaskOperation;
import t3.utils.execution.listener.ExecutionListener;
import t3.utils.storage.StorageEntry;

public class IntelliShellScriptTask extends Task {

    private final static int VERSION = 1;
    private static final String TYPE_NAME = "IntelliShellScriptTask";

    private final IntelliShellScriptJob job;

    public static IntelliShellScriptTask create(String name, IntelliShellScriptJob job) {
        IntelliShellScriptTask task = new IntelliShellScriptTask(name, job);
        task.init();
        return task;
    }

    public static IntelliShellScriptTask fromMap(Map<String, Object> map) {
        IntelliShellScriptTask task = new IntelliShellScriptTask(map);
        task.init();
        return task;
    }

    private IntelliShellScriptTask(String name, IntelliShellScriptJob job) {
        super(name);
        this.job = job;

    }

    IntelliShellScriptTask(Map<String, Object> map) {
        super(map);
        // No version check is made here, so the map must carry the nested job key.
        job = new IntelliShellScriptJob((Map<String, Object>) map.get("intelliShellScriptJob"));
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("version", VERSION);
        map.put("intelliShellScriptJob", job.toMap());
        return map;
    }

    @Override
    public void run(ExecutionListener listener) {
        // The listener-only overload passes false for telemetry; the two-argument overload lets
        // the caller choose.
        TaskRunner.getInstance().run(listener, this, false);
    }

    public void run(ExecutionListener listener, boolean measureWithTelemetry) {
        TaskRunner.getInstance().run(listener, this, measureWithTelemetry);
    }

    @Override
    public void execute(boolean measureWithTelemetry) {
        GuiManager.getInstance().startJob(job, measureWithTelemetry);
    }

    @Override
    public TaskKind getKind() {
        return TaskKind.INTELLISHELL_SCRIPT;
    }

    @Override
    public List getSources() {
        // One source per unit, taken in unit order.
        return job.getUnits().stream().map(unit -> unit.getSource()).collect(Collectors.toList());
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("IntelliShell Script").append("\n");
        // Describes at most the first 10 units: with 14 units, units 1 to 10 are listed and the
        // text ends with "And 4 more units".
        final int max = Math.min(10, job.getUnits().size());
        for (int i = 0; i < max; i++) {
            IntelliShellScriptUnit u = job.getUnits().get(i);
            sb.append(String.format("\nUnit %d:\n", i + 1));
            sb.append(u.getDescription());
        }
        if (max < job.getUnits().size()) {
            sb.append(String.format("And %d more units", job.getUnits().size() - max));
        }
        return sb.toString();
    }

    public IntelliShellScriptJob getJob() {
        return job;
    }

    public IntelliShellScriptTask getEditCopyTask() {
        // Calls the superclass getEditCopy directly, because this class's own getEditCopy calls
        // back into this method and going through it would recurse; the result is cast to this
        // type.
        return (IntelliShellScriptTask) super.getEditCopy();
    }

    /**
     * Returns the same job as getJob.
     */
    public IntelliShellScriptJob getScriptJob() {
        return job;
    }

    @Override
    public StorageEntry toStorageEntry() {
        StorageEntry entry = new IntelliShellScriptTaskEntry();
        entry.put("intelliShellScriptTaskMap", this.toMap());
        return entry;
    }

    public IntelliShellScriptTask copy() {
        // Builds a new task with the same name and a copied job; duplicate delegates here.
        return new IntelliShellScriptTask(getName(), job.copy());
    }

    @Override
    public boolean confirmExecution(Shell shell) {
        // Every unit in the job is counted for the confirmation.
        return TaskConfirmDialogs.confirmIntelliShell(shell, job.getUnits().size(), TaskOperation.JOB_EXECUTION);
    }

    @Override
    public Task duplicate() {
        return copy();
    }

    @Override
    public Task getEditCopy() {
        return getEditCopyTask();
    }

    @Override
    public ItemKind getItemKind() {
        return getKind();
    }
}
