/*
 * Writes a BSON binary value, given as a Binary or a plain byte array, as shell-style text.
 * Subtype 4 becomes UUID("..."), and subtype 3 becomes a UUID form named by the configured UUID
 * representation. Any other subtype, or a UUID that fails to convert, becomes BinData(subtype,
 * "data").
 */
package t3.utils.bson.json;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import t3.utils.JsonText;
import t3.utils.WriterMode;
import t3.utils.support2.UuidSwapper;
import t3.utils.support.AppProperties;

class BinarySerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      byte[] blob = null;
      byte type = 0x00;
      // Any other object leaves blob null and type 0, which gives BinData(0, "").
      if (obj instanceof Binary)
        {
          Binary bin = (Binary) obj;
          blob = bin.getData();
          type = bin.getType();
        }
      else if (obj instanceof byte[])
        {
          blob = (byte[]) obj;
          type = 0x00;
        }
      // Cleared only when a UUID form was written; otherwise the BinData fallback below runs.
      boolean normal = true;
      if (type == 4)
        {
          try
            {
              String txt = UuidSwapper.toUuidString(blob);
              txt = txt.toLowerCase();
              append(buf, "UUID(\"" + txt + "\")");
              normal = false;
            }
          catch (Throwable e)
            {
              // not a readable UUID, written as BinData below
            }
        }
      if (type == 3)
        {
          try
            {
              // Unlike subtype 4, legacy UUID bytes are reordered by UuidSwapper before
              // formatting, and the text is not lower-cased.
              byte[] swapped = UuidSwapper.swapBytes(blob);
              append(buf, AppProperties.getInstance().getUuidRepresentation().toShortTypeString() + "(\"" + UuidSwapper.toUuidString(swapped) + "\")");
              normal = false;
            }
          catch (Throwable e)
            {
              // not a readable legacy UUID, written as BinData below
            }
        }
      if (normal)
        {
          append(buf, "BinData(");
          // Masking prints the subtype unsigned, so a byte of 0x80 prints 128, not -128.
          append(buf, String.valueOf(type & 0xFF));
          append(buf, ", \"");
          if (null != blob)
            {
              // CUT_OFF_BINARY_BLOBS writes JsonText.abbreviate with a limit of 24 instead of the
              // full Base64 text.
              if (mode == WriterMode.CUT_OFF_BINARY_BLOBS)
                {
                  String text = JsonText.abbreviate(blob, 24);
                  append(buf, text);
                }
              else
                {
                  String text = BaseEncoding.base64().encode(blob);
                  append(buf, text);
                }
            }
          append(buf, "\"");
          append(buf, ")");
        }
    }
}
