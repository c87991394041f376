/*
 * Caches one bold font per FontKey, made from the display's system font two points larger, and
 * rebuilds it whenever the cached one has been disposed.
 */
package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The program's fonts, each made once from the display's system font.
 */
public class FontCache {
  private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

  public static synchronized Font getFont(FontKey key, Display display) {
    Font font = FONTS.get(key);
    if (font == null || font.isDisposed()) {
      // Only the first FontData entry is used for the name and height.
      FontData data = display.getSystemFont().getFontData()[0];
      font = new Font(display, data.getName(), data.getHeight() + 2, SWT.BOLD);
      FONTS.put(key, font);
    }
    return font;
  }
}
