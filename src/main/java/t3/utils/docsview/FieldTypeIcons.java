/*
 * Caches one image per FieldType in an EnumMap. The method is synchronized, so concurrent calls
 * for the same type get the same image. A null type throws, because EnumMap rejects null keys.
 */
package t3.utils.docsview;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.utils.document.FieldType;
import t3.utils.gui.icons.MenuIcons;

/**
 * The icon of each field type. No art is drawn: each is a blank 16x16 placeholder made once per
 * type.
 */
public class FieldTypeIcons {
  private static final Map<FieldType, Image> ICONS = new EnumMap<>(FieldType.class);

  public static synchronized Image getIcon(FieldType type) {
    return ICONS.computeIfAbsent(type, t -> MenuIcons.placeholder());
  }
}
