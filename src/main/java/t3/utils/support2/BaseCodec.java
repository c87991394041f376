/*
 * encode(String) parses text the way decode(String) does, and decode(byte[]) formats bytes the way
 * encode(byte[]) does.
 */
package t3.utils.support2;

import com.google.common.io.BaseEncoding;

import java.util.Locale;

/**
 * Converts between a UUID's text (32 hex digits, with or without dashes) and its 16 bytes.
 */
public class BaseCodec
{
  public String encode(byte[] bytes)
    {
      return UuidSwapper.toUuidString(bytes);
    }

  /**
   * @throws IllegalArgumentException when the text is not a UUID
   */
  public byte[] decode(String text)
    {
      // Dashes are dropped wherever they stand, so only the digit count is checked. Uppercasing
      // lets Guava's uppercase base16 accept lowercase digits, and a non-hex digit throws
      // IllegalArgumentException.
      String hex = text.replace("-", "");
      if (hex.length() != 32)
        {
          throw new IllegalArgumentException("A UUID has 32 hex digits: " + text);
        }
      return BaseEncoding.base16().decode(hex.toUpperCase(Locale.ROOT));
    }

  public byte[] encode(String text)
    {
      return decode(text);
    }

  public String decode(byte[] bytes)
    {
      return encode(bytes);
    }
}
