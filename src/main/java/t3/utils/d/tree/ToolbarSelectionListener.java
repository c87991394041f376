/*
 * Sets the toolbar buttons from the window's selected task on each selection event. Reveal needs
 * an output file, the status log needs the owner to report a log for the task, and Copy All is
 * always enabled once a task is selected. With no selected task, nothing changes and the buttons
 * keep their previous states.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.GuiManager;
import t3.utils.swt.SwtUtils;

class ToolbarSelectionListener extends SelectionAdapter {
    final ToolItem revealButton;
    final ToolItem statusLogButton;
    final ToolItem cancelButton;
    final ToolItem copyAllButton;
    final GuiManager window;
    final TasksView owner;

    ToolbarSelectionListener(final TasksView owner, final ToolItem revealButton, final ToolItem statusLogButton, final ToolItem cancelButton, final ToolItem copyAllButton, final GuiManager window) {
        this.owner = owner;
        this.revealButton = revealButton;
        this.statusLogButton = statusLogButton;
        this.cancelButton = cancelButton;
        this.copyAllButton = copyAllButton;
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Stops if any one of the four buttons is disposed, so none of them gets an enable call.
        if (SwtUtils.anyDisposed(this.revealButton, this.statusLogButton, this.cancelButton, this.copyAllButton)) {
            return;
        }
        this.window.getSelectedTask().ifPresent(task -> {
            this.revealButton.setEnabled(task.getOutputFile() != null);
            this.statusLogButton.setEnabled(this.owner.hasStatusLog(task));
            // Cancel stays enabled only while the task has not completed.
            this.cancelButton.setEnabled(!task.isCompleted());
            this.copyAllButton.setEnabled(true);
        });
    }
}
