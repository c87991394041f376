/*
 * Looks up theme colours by key; every key yields the caller's default.
 */
package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;

/**
 * Theme colours by key. The default theme defines none, so the given default is used.
 */
public class Theme {

  public static Color getColor(String key, Color defaultColor) {
    // The key is not used.
    return defaultColor;
  }
}
