/*
 * Rebuilds the context menu through the panel every time SWT is about to show it, so the entries
 * match the selection at that moment. Hiding the menu does nothing.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Fills the context menu for the selected operation each time it is shown.
 */
class MenuListener implements org.eclipse.swt.events.MenuListener {
    final TaskTreePanel panel;
    final Menu menu;

    MenuListener(final TaskTreePanel panel, final Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(final MenuEvent evt) {
        this.panel.populateContextMenu(this.menu);
    }

    @Override
    public void menuHidden(final MenuEvent evt) {
    }
}
