/*
 * Runs a MenuAction's runnable when the menu item this listener is attached to is selected. The
 * action is bound when the listener is made.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
    final TaskTreePanel panel;
    final MenuAction action;

    ActionSelectionListener(final TaskTreePanel panel, final MenuAction action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.action.runnable.run();
    }
}
