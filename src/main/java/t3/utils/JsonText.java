package t3.utils;

import com.google.common.io.BaseEncoding;

import org.apache.commons.lang3.StringUtils;

/**
 * Text helpers for JSON output.
 */
public class JsonText
{
  /**
   * @return the text cut to at most max characters, ending in "..." when cut
   */
  public static String abbreviate(String text, int max)
    {
      return StringUtils.abbreviate(text, max);
    }

  /**
   * @return the base64 form of the bytes, cut to at most max characters
   */
  public static String abbreviate(byte[] blob, int max)
    {
      return abbreviate(BaseEncoding.base64().encode(blob), max);
    }

  /**
   * Escapes each unescaped '/' of a regex pattern, so it can stand between slashes.
   */
  public static String escape(String pattern)
    {
      StringBuilder buf = new StringBuilder();
      for (int i = 0; i < pattern.length(); i++)
        {
          char c = pattern.charAt(i);
          if (c == '\\' && i + 1 < pattern.length())
            {
              buf.append(c).append(pattern.charAt(++i));
            }
          else
            {
              buf.append(c == '/' ? "\\/" : String.valueOf(c));
            }
        }
      return buf.toString();
    }

  /**
   * Undoes escape: "\/" becomes "/", other escapes stay. A trailing lone backslash throws
   * StringIndexOutOfBoundsException.
   */
  public static String unescape(String pattern)
    {
      StringBuilder buf = new StringBuilder();
      for (int i = 0; i < pattern.length(); i++)
        {
          char c = pattern.charAt(i);
          if (c == '\\')
            {
              char next = pattern.charAt(++i);
              buf.append(next == '/' ? "/" : "\\" + next);
            }
          else
            {
              buf.append(c);
            }
        }
      return buf.toString();
    }
}
