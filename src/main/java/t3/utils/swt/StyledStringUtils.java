package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;

public class StyledStringUtils {

  /**
   * @return a new styled string with the same text and styles
   */
  public static StyledString copy(StyledString source) {
    StyledString copy = new StyledString(source.getString());
    for (org.eclipse.swt.custom.StyleRange range : source.getStyleRanges()) {
      copy.setStyle(range.start, range.length, new StyledString.Styler() {
        @Override
        public void applyStyles(org.eclipse.swt.graphics.TextStyle style) {
          style.font = range.font;
          style.foreground = range.foreground;
          style.background = range.background;
        }
      });
    }
    return copy;
  }
}
