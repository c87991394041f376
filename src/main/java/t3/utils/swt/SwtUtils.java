/*
 * Small SWT helpers: post work to the UI thread, test widgets for disposal (null counts as
 * disposed), and paint a border.
 */
package t3.utils.swt;

import java.util.Arrays;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class SwtUtils {

  /**
   * Runs on the UI thread, later; nothing runs once the display is gone.
   */
  public static void runAsync(Runnable runnable) {
    Display display = Display.getDefault();
    if (!display.isDisposed()) {
      // asyncExec returns at once; the runnable runs later on the UI thread, from its event loop.
      display.asyncExec(runnable);
    }
  }

  public static boolean isDisposed(Widget widget) {
    return widget == null || widget.isDisposed();
  }

  public static boolean anyDisposed(Widget... widgets) {
    // When no widgets are given, anyMatch returns false.
    return Arrays.stream(widgets).anyMatch(SwtUtils::isDisposed);
  }

  /**
   * Draws a one-pixel border round the control; a true flag leaves that side out.
   */
  public static void drawBorder(GC gc, Control control, Color color, boolean noTop, boolean noRight, boolean noBottom, boolean noLeft) {
    Point size = control.getSize();
    // The last pixel is the size minus one, so a 100×20 control gets lines at x 0 and 99 and at y
    // 0 and 19.
    int right = size.x - 1;
    int bottom = size.y - 1;
    gc.setForeground(color);
    if (!noTop) {
      gc.drawLine(0, 0, right, 0);
    }
    if (!noRight) {
      gc.drawLine(right, 0, right, bottom);
    }
    if (!noBottom) {
      gc.drawLine(0, bottom, right, bottom);
    }
    if (!noLeft) {
      gc.drawLine(0, 0, 0, bottom);
    }
  }
}
