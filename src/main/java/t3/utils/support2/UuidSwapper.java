/*
 * Builds UUID text by reading 16 bytes as two big-endian longs, and reorders bytes in place for
 * each driver's legacy order. Every reordering is made of reversals, so applying it twice restores
 * the input.
 */
package t3.utils.support2;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUID text and the byte orders that drivers used for legacy (subtype 3) UUIDs.
 */
public class UuidSwapper
{
  /**
   * @return the dashed form of 16 bytes; other lengths throw IllegalArgumentException
   */
  public static String toUuidString(byte[] bytes)
    {
      if (bytes == null || bytes.length != 16)
        {
          throw new IllegalArgumentException("A UUID has 16 bytes");
        }
      ByteBuffer buf = ByteBuffer.wrap(bytes);
      return new UUID(buf.getLong(), buf.getLong()).toString();
    }

  /**
   * @return a copy in the Java driver's legacy order
   */
  public static byte[] swapBytes(byte[] bytes)
    {
      // The array is cloned so the caller's copy stays untouched; swap() makes the same call.
      byte[] copy = bytes.clone();
      swapJava(copy);
      return copy;
    }

  public static byte[] swap(byte[] bytes)
    {
      return swapBytes(bytes);
    }

  /**
   * The Java driver's legacy order: each 8-byte half reversed.
   */
  public static void swapJava(byte[] bytes)
    {
      // Bytes 00 to 0F become 07 06 … 00 followed by 0F 0E … 08.
      reverse(bytes, 0, 8);
      reverse(bytes, 8, 8);
    }

  /**
   * The C# driver's legacy order: the first three groups (4, 2 and 2 bytes) reversed.
   */
  public static void swapCSharp(byte[] bytes)
    {
      // Bytes 00 01 02 03 04 05 06 07 become 03 02 01 00 05 04 07 06, and bytes 8 to 15 stay where
      // they are.
      reverse(bytes, 0, 4);
      reverse(bytes, 4, 2);
      reverse(bytes, 6, 2);
    }

  /**
   * The Python driver keeps the standard order.
   */
  public static void swapPython(byte[] bytes)
    {
    }

  private static void reverse(byte[] bytes, int from, int count)
    {
      // count/2 swaps mirror the span; with an odd count, the middle byte stays put.
      for (int i = 0; i < count / 2; i++)
        {
          byte b = bytes[from + i];
          bytes[from + i] = bytes[from + count - 1 - i];
          bytes[from + count - 1 - i] = b;
        }
    }
}
