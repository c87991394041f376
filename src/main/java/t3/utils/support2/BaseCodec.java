package t3.utils.support2;

import java.util.UUID;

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
      String hex = text.replace("-", "");
      if (hex.length() != 32)
        {
          throw new IllegalArgumentException("A UUID has 32 hex digits: " + text);
        }
      UUID uuid = UUID.fromString(hex.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
      byte[] bytes = new byte[16];
      java.nio.ByteBuffer.wrap(bytes).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
      return bytes;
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
