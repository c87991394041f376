/*
 * Converts between regex option letters and java.util.regex.Pattern flag bits through two parallel
 * arrays, where LETTERS[i] stands for FLAGS[i]; the arrays must keep the same length and order.
 */
package t3.utils;

import java.util.regex.Pattern;

/**
 * Regex option letters and their Pattern flag bits.
 */
public class FlagUtils
{
  private static final char[] LETTERS = { 'c', 'd', 'i', 'm', 's', 't', 'u', 'x' };
  private static final int[] FLAGS = { Pattern.CANON_EQ, Pattern.UNIX_LINES, Pattern.CASE_INSENSITIVE,
      Pattern.MULTILINE, Pattern.DOTALL, Pattern.LITERAL, Pattern.UNICODE_CASE, Pattern.COMMENTS };

  /**
   * @return the flag bit of an option letter, 0 for an unknown letter
   */
  public static int flagOf(char letter)
    {
      for (int i = 0; i < LETTERS.length; i++)
        {
          if (LETTERS[i] == letter)
            {
              return FLAGS[i];
            }
        }
      return 0;
    }

  public static String flagsToString(int flags)
    {
      StringBuilder letters = new StringBuilder();
      for (int i = 0; i < FLAGS.length; i++)
        {
          // Bits with no letter are ignored, and letters come out in array order: CASE_INSENSITIVE
          // | MULTILINE gives "im".
          if ((flags & FLAGS[i]) != 0)
            {
              letters.append(LETTERS[i]);
            }
        }
      return letters.toString();
    }
}
