/*
 * Cancels one task through the panel's task manager when the menu item it is attached to is
 * selected. The task is bound when the listener is made, not read from the current selection.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tasks.Task;

class CancelSelectionListener extends SelectionAdapter {
    final TaskTreePanel panel;
    final Task task;

    CancelSelectionListener(final TaskTreePanel panel, final Task task) {
        this.panel = panel;
        this.task = task;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.panel.taskManager.cancel(this.task);
    }
}
