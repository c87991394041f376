/*
 * A JFace StyledString styler that writes its font, foreground and background into the TextStyle
 * passed to applyStyles, skipping any that is null so the style's existing value stays.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styles text with a font and colours; null keeps the cell's own.
 */
public class TextStyler extends StyledString.Styler {
  private final Font font;
  private final Color foreground;
  private final Color background;

  /**
   * Both colours stay null, so only the font is applied.
   */
  public TextStyler(Font font) {
    this(font, null, null);
  }

  public TextStyler(Font font, Color foreground, Color background) {
    this.font = font;
    this.foreground = foreground;
    this.background = background;
  }

  @Override
  public void applyStyles(TextStyle style) {
    // Each value is applied on its own, so a font-only styler leaves the colours untouched.
    if (font != null) {
      style.font = font;
    }
    if (foreground != null) {
      style.foreground = foreground;
    }
    if (background != null) {
      style.background = background;
    }
  }
}
