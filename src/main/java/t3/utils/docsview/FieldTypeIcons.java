package t3.utils.docsview;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.document.FieldType;

/**
 * The icon of each field type. No art is drawn: each is a blank 16x16 placeholder made once per
 * type.
 */
public class FieldTypeIcons {
  private static final Map<FieldType, Image> ICONS = new EnumMap<>(FieldType.class);

  public static synchronized Image getIcon(FieldType type) {
    return ICONS.computeIfAbsent(type, t -> {
      ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255) }));
      data.transparentPixel = 0;
      return new Image(Display.getDefault(), data);
    });
  }
}
