/*
 * Writes binary values as quoted strings: subtypes 3 and 4 through BaseCodec, subtype 5 through
 * Base32Codec, and every other subtype, plain byte arrays included, as base64.
 */
package t3.utils.bson.json;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import t3.utils.JsonText;
import t3.utils.WriterMode;
import t3.utils.support2.Base32Codec;
import t3.utils.support2.BaseCodec;

class ByteTransform extends ValueSerializer
{
  private final String quote = "\"";

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      byte[] blob = null;
      byte type = 0x00;
      if (obj instanceof Binary)
        {
          Binary bin = (Binary) obj;
          blob = bin.getData();
          type = bin.getType();
        }
      else if (obj instanceof byte[])
        {
          blob = (byte[]) obj;
          // A bare byte[] counts as subtype 0, so it always takes the base64 branch.
          type = 0x00;
        }
      // UUID subtypes 3 and 4 go through BaseCodec, lower-cased. Subtype 3 gets no byte swap here.
      if (type == 4 || type == 3)
        {
            BaseCodec codec = new BaseCodec();
            String cooked = codec.encode(blob);
            // Lower-casing is applied after encoding, so the codec's letter case does not reach
            // the output.
            cooked = cooked.toLowerCase();
            append(buf, quote + cooked + quote);
            return;
        }
      // Subtype 5 goes through Base32Codec, lower-cased.
      if (type == 5)
        {
          Base32Codec enc = new Base32Codec();
          String cooked = enc.encode(blob);
        cooked = cooked.toLowerCase();
          append(buf, quote + cooked + quote);
          return;
        }
      // Any other subtype, and non-binary input, gives a quoted base64 string. A null blob gives
      // "".
      append(buf, quote);
      if (null != blob)
        {
          // Cut-off mode writes an abbreviated form with limit 24 instead of base64.
          if (mode == WriterMode.CUT_OFF_BINARY_BLOBS)
            {
              // JsonText.abbreviate base64-encodes the bytes and then cuts that text to 24
              // characters, the last three being "..." when it is cut.
              String text = JsonText.abbreviate(blob, 24);
              append(buf, text);
            }
          else
            {
              // Full base64 with padding and no line breaks.
              String text = BaseEncoding.base64().encode(blob);
              append(buf, text);
            }
        }
      append(buf, quote);
    }
}
