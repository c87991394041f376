/*
 * Joins item texts with commas and counts lines between two positions of a text.
 */
package t3.utils;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TextUtils
{
  /**
   * @return the items' texts, separated by commas
   */
  public static <T> String join(Collection<T> items, Function<T, String> text)
    {
      return items.stream().map(text).collect(Collectors.joining(", "));
    }

  /**
   * @return the 1-based number of the line that position end - 1 is on, counting from position
   *         start
   */
  public static int countLines(String text, int start, int end)
    {
      int lines = 1;
      // An end past the text is clamped to its length, and a start at or after end gives 1; e.g.
      // "a\nb\nc" from 0 to 4 gives 3.
      for (int i = start; i < Math.min(end, text.length()); i++)
        {
          if (text.charAt(i) == '\n')
            {
              lines++;
            }
        }
      return lines;
    }
}
