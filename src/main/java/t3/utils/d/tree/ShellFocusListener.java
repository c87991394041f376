/*
 * Reports the owning tasks view's shell to the window manager as the active shell whenever the
 * control it listens on gains focus.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.dataman.gui.GuiManager;

class ShellFocusListener extends FocusAdapter {
    final GuiManager window;
    final TasksView owner;

    ShellFocusListener(final TasksView owner, final GuiManager window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void focusGained(final FocusEvent e) {
        // The shell is read from the owner when the event fires rather than being stored.
        this.window.setActiveShell(this.owner.getShell());
    }
}
