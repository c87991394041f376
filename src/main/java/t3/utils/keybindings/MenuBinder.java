/*
 * Connects a ContextMenuBuilder's bindings to a control's key presses.
 */
package t3.utils.keybindings;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

public class MenuBinder {

  /**
   * Runs the bound action when its key is pressed in the control.
   */
  public static void install(Control control, ContextMenuBuilder builder) {
    control.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // The map is read on each key press, so bindings added after install still take effect.
        builder.bindings.forEach((action, runnable) -> {
          // Fires only with no modifier held, so Shift+Del or Ctrl+Del do nothing.
          if (e.keyCode == action.keyCode && e.stateMask == 0) {
            runnable.run();
          }
        });
      }
    });
  }
}
