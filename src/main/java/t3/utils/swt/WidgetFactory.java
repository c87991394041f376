/*
 * TREE makes a single-selection tree under the parent, whose selection spans the full row and
 * which has both scroll bars.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * Makes the program's widgets with their usual styles.
 */
public enum WidgetFactory {
  TREE;

  public Control create(Composite parent) {
    return new Tree(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
  }
}
