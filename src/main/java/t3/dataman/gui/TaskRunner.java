/*
 * Single shared entry point for running saved tasks. Its dialogs use the main window as parent, so
 * GuiManager.open should already have run. The steps run in a fixed order: validate, confirm,
 * execute, stamp and save the last run, log telemetry, then notify the listener.
 */
package t3.dataman.gui;

import java.io.IOException;
import java.time.Instant;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task.Task;
import app.task.TaskRepository;
import t3.utils.execution.listener.ExecutionListener;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.telemetry.AuthTelemetry;

/**
 * Runs a saved task when the user asks: a task with validation errors is reported and not run;
 * otherwise, once confirmed, it starts as a background operation and its last run is recorded.
 */
public class TaskRunner {
  private static final TaskRunner INSTANCE = new TaskRunner();

  public static TaskRunner getInstance() {
    return INSTANCE;
  }

  public void run(ExecutionListener listener, Task task) {
    run(listener, task, false);
  }

  public void run(ExecutionListener listener, Task task, boolean measureWithTelemetry) {
    Shell shell = GuiManager.getShell();
    List errors = task.getValidationErrors();
    if (!errors.isEmpty()) {
      // The errors are joined with a blank line between them; the unchecked cast requires every
      // element to be a String.
      Dialogs.showError(shell, String.format("Task '%s' cannot be run", task.getName()), String.join("\n\n", (List<String>) errors));
      return;
    }
    // A declined confirmation returns without running, recording or notifying anything.
    if (!task.confirmExecution(shell)) {
      return;
    }
    task.execute(measureWithTelemetry);
    // The last run time is stamped as soon as execute returns, and saved through the repository.
    task.setLastRunTime(Instant.now());
    try {
      TaskRepository.getInstance().save(task);
    } catch (IOException e) {
      // A failed save is only logged, and telemetry and the listener still follow.
      Logger.error(e, "The task's last run can't be saved");
    }
    AuthTelemetry.INSTANCE.logTaskExecuted(task.getKind(), measureWithTelemetry);
    // The listener may be null, as with the two-argument run.
    if (listener != null) {
      listener.executionStarted(task);
    }
  }
}
