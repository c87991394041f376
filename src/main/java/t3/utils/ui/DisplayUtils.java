/*
 * Finds the SWT display for UI work, preferring the calling thread's own over the default.
 */
package t3.utils.ui;

import org.eclipse.swt.widgets.Display;

public class DisplayUtils {

  /**
   * @return the current thread's display, else the default one
   */
  public static Display getDisplay() {
    Display current = Display.getCurrent();
    return current != null ? current : Display.getDefault();
  }
}
