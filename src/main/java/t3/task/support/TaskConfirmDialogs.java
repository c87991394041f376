/*
 * Shows a yes/no question before a task runs or is scheduled, worded from the task's kind and unit
 * count; returns true only when the user answers yes.
 */
package t3.task.support;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks before a task runs or is scheduled.
 */
public class TaskConfirmDialogs {

  public static boolean confirmExport(Shell shell, int units, TaskOperation operation) {
    // 1 gives "1 collection", 3 gives "3 collections".
    return confirm(shell, "export", String.format("%d collection%s", units, units == 1 ? "" : "s"), operation);
  }

  public static boolean confirmIntelliShell(Shell shell, int units, TaskOperation operation) {
    return confirm(shell, "script", String.format("%d script unit%s", units, units == 1 ? "" : "s"), operation);
  }

  private static boolean confirm(Shell shell, String what, String units, TaskOperation operation) {
    // Any operation but JOB_EXECUTION gets the scheduling wording, e.g. "Schedule the script of 2
    // script units?".
    return operation == TaskOperation.JOB_EXECUTION
        ? MessageDialog.openQuestion(shell, "Run task", String.format("Run the %s of %s now?", what, units))
        : MessageDialog.openQuestion(shell, "Schedule task", String.format("Schedule the %s of %s?", what, units));
  }
}
