/*
 * On a double-click, opens the status log dialog for the selected task, but only when that task
 * has a log worth showing.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.tasks.Task;

class TreeDoubleClickListener extends MouseAdapter {
    final TaskTreePanel owner;

    TreeDoubleClickListener(final TaskTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent evt) {
        // Uses the current selection rather than the row under the mouse.
        final Task task = this.owner.getSelectedTask();
        if (task != null && this.owner.hasStatusLog(task)) {
            this.owner.showStatusLog(task);
        }
    }
}
