/*
 * Routes a menu item's selection to the panel so that the text of every row in the task tree is
 * copied to the clipboard.
 */
package t3.utils.d.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyAllListener extends SelectionAdapter {
    final TaskTreePanel panel;

    CopyAllListener(final TaskTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.panel.copyAllText();
    }
}
