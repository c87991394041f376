/*
 * Subclasses supply refresh and update. attach registers, on a button, a CompositeSelectionHandler
 * holding this controller and the panel, and one controller can be attached to several buttons.
 */
package t3.dataman.gui.actions;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Keeps a panel in step with its controls: refresh reads their state, update redraws the panel.
 */
public abstract class CompositeController {

	public abstract void refresh(Composite panel);

	public abstract void update(Composite panel);

	/**
	 * Re-syncs the panel each time the control is selected.
	 */
	public void attach(Button control, Composite panel) {
		control.addSelectionListener(new CompositeSelectionHandler(this, panel));
	}
}
