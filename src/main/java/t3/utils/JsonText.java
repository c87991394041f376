/*
 * Small text helpers for JSON display: abbreviating text and binary blobs, escaping slashes in
 * regex patterns and back, and building StyledString labels for tooltips and names.
 */
package t3.utils;

import com.google.common.io.BaseEncoding;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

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
      // StringUtils.abbreviate counts the "..." within max, so "abcdefg" with max 6 gives
      // "abc..."; a max below 4 throws IllegalArgumentException.
      return StringUtils.abbreviate(text, max);
    }

  /**
   * @return the base64 form of the bytes, cut to at most max characters
   */
  public static String abbreviate(byte[] blob, int max)
    {
      // The bytes are base64-encoded first, so the cut applies to the base64 text.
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
          // An escape pair is copied as it is, so "a\/b" stays "a\/b" while "a/b" becomes "a\/b";
          // a backslash at the very end is copied alone.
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
              // Only the slash escape is undone, so "\d" stays "\d".
              buf.append(next == '/' ? "/" : "\\" + next);
            }
          else
            {
              buf.append(c);
            }
        }
      return buf.toString();
    }

  /**
   * Adds a line to a tooltip-like text: a line break first unless the text is empty.
   */
  public static void append(StyledString text, StyledString line)
    {
      if (text.length() > 0)
        {
          text.append("\n");
        }
      text.append(line);
    }

  /**
   * @return the label, in the qualifier style, then the value
   */
  public static StyledString labeled(String label, String value)
    {
      // String.valueOf turns a null value into "null".
      return new StyledString(label, StyledString.QUALIFIER_STYLER).append(" ").append(String.valueOf(value));
    }

  /**
   * @return the name, or with an alias the alias and then the name in brackets in the qualifier
   *         style
   */
  public static StyledString styledName(String name, String alias)
    {
      if (alias == null || alias.isEmpty())
        {
          return new StyledString(name);
        }
      // E.g. name "db1" with alias "Prod" gives "Prod [db1]".
      return new StyledString(alias).append(" [" + name + "]", StyledString.QUALIFIER_STYLER);
    }

  public static String toDisplayString(Object value)
    {
      // Null shows as an empty string.
      return value == null ? "" : value.toString();
    }
}
