/*
 * Forwards each SWT widget selection to a controller, which refreshes and then updates the one
 * panel fixed at construction.
 */
package t3.dataman.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class CompositeSelectionHandler extends SelectionAdapter {

	final CompositeController controller;
	final Composite panel;

	CompositeSelectionHandler(CompositeController controller, Composite panel) {
		this.controller = controller;
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Refresh always precedes update, both on the stored panel; the selection event's details
		// are ignored.
		controller.refresh(panel);
		controller.update(panel);
	}
}
