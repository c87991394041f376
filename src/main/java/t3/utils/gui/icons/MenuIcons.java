/*
 * Hands out one Image per IconKeys value, made on first request and kept in a static EnumMap;
 * getImage is synchronized, so concurrent first calls create only one image.
 */
package t3.utils.gui.icons;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The icons by key. No art is drawn: each is a blank 16x16 placeholder made once per key.
 */
public class MenuIcons {
  private static final Map<IconKeys, Image> IMAGES = new EnumMap<>(IconKeys.class);

  public static synchronized Image getImage(IconKeys key) {
    // placeholder() runs only for a key not yet in the map.
    return IMAGES.computeIfAbsent(key, k -> placeholder());
  }

  /**
   * @return a new blank, transparent 16x16 image
   */
  public static Image placeholder() {
    // One bit per pixel with a one-colour palette, so every pixel is index 0.
    ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255) }));
    // Marking index 0 transparent makes the whole image invisible; each call returns a new,
    // uncached image.
    data.transparentPixel = 0;
    return new Image(Display.getDefault(), data);
  }
}
