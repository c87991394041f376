/*
 * Copies and rewraps StyledStrings. Each style range is rebuilt from its font, foreground and
 * background only.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;

import t3.utils.gui.TextStyler;

public class StyledStringUtils {

  /**
   * @return a new styled string with the same text and styles
   */
  public static StyledString copy(StyledString source) {
    return restyle(source, source.getString());
  }

  /**
   * Breaks lines longer than width at their last space; with breakWords, a line with no space to
   * break at is cut at the width. Styles stay on their characters.
   */
  public static StyledString wrap(StyledString source, int width, boolean breakWords) {
    String text = source.getString();
    StringBuilder out = new StringBuilder();
    // moved[i] is where original character i lands in the output. The extra last slot maps a range
    // that ends at the end of the text.
    int[] moved = new int[text.length() + 1];
    int lineStart = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // The check runs before each append, so a line holds width characters first. Example with
      // width 5 and "ab cdefg": at 'e' the line "ab cd" is full, the space at index 2 becomes a
      // newline, and the result is "ab\ncdefg".
      if (c != '\n' && out.length() - lineStart >= width) {
        int space = out.lastIndexOf(" ");
        // lastIndexOf searches all of the output, but only a space after the line start counts.
        // Replacing that space keeps the length, so the earlier moved entries stay correct.
        if (space > lineStart) {
          out.setCharAt(space, '\n');
          lineStart = space + 1;
        } else if (breakWords) {
          // An inserted break shifts every later character by one, and the moved entries recorded
          // from here on include that shift.
          out.append('\n');
          lineStart = out.length();
        }
      }
      moved[i] = out.length();
      out.append(c);
      if (c == '\n') {
        lineStart = out.length();
      }
    }
    moved[text.length()] = out.length();
    StyledString wrapped = new StyledString(out.toString());
    for (StyleRange range : source.getStyleRanges()) {
      int start = moved[range.start];
      wrapped.setStyle(start, moved[range.start + range.length] - start, styler(range));
    }
    return wrapped;
  }

  private static StyledString restyle(StyledString source, String text) {
    StyledString copy = new StyledString(text);
    for (StyleRange range : source.getStyleRanges()) {
      copy.setStyle(range.start, range.length, styler(range));
    }
    return copy;
  }

  private static StyledString.Styler styler(StyleRange range) {
    return new TextStyler(range.font, range.foreground, range.background);
  }
}
