/*
 * Shows error dialogs through JFace's MessageDialog with the given shell as parent.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

public class Dialogs {

  public static void showError(Shell shell, String title, String message) {
    org.eclipse.jface.dialogs.MessageDialog.openError(shell, title, message);
  }

  public static void showException(Shell shell, String title, String message, Exception e) {
    // Adds the exception's message after a blank line; a null message shows as "null".
    showError(shell, title, message + "\n\n" + e.getMessage());
  }
}
