/*
 * Caches one SWT Color per RGB value in a static map, so callers share instances. getColor is
 * synchronized and fills the map on first request, and the text and match colours all go through
 * it.
 */
package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The program's colours, one Color per RGB.
 */
public class Colors {
  /**
   * Entries are never removed or disposed here.
   */
  private static final Map<RGB, Color> COLORS = new HashMap<>();

  public static synchronized Color getColor(RGB rgb) {
    return COLORS.computeIfAbsent(rgb, Color::new);
  }

  /**
   * @return the colour written as "r,g,b", as the settings keep colours
   */
  public static Color fromText(String rgb) {
    // Expects three comma-separated integers such as "255, 230, 80"; spaces around each part are
    // trimmed.
    String[] parts = rgb.split(",");
    return getColor(new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
  }

  /**
   * @return the text colour of a search match
   */
  public static Color getMatchForeground() {
    return getColor(new RGB(0, 0, 0));
  }

  /**
   * @return the background of a search match
   */
  public static Color getMatchBackground() {
    return getColor(new RGB(255, 230, 80));
  }
}
