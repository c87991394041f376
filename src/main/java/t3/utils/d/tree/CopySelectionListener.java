/*
 * Puts one task row's label on the system clipboard when its menu item is selected. The item is
 * bound when the listener is made.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtils;
import t3.utils.tasks.TaskItem;

class CopySelectionListener extends SelectionAdapter {
    final TaskTreePanel panel;
    final TaskItem item;

    CopySelectionListener(final TaskTreePanel panel, final TaskItem item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        // Copies the selected row's text only.
        ClipboardUtils.copyToClipboard(this.item.getLabel().getString());
    }
}
