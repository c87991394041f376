/*
 * Writes a Binary, or a raw byte array treated as subtype 0, in extended-JSON form with base64
 * data and a two-digit hex subtype.
 */
package t3.utils.bson.json;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import t3.utils.JsonText;
import t3.utils.WriterMode;

class LegacyBinarySerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Extended-JSON form, e.g. { "$binary" : "AQI=", "$type" : "00" }; cut-off mode abbreviates
      // the data like BinarySerializer.
      byte[] blob = (obj instanceof Binary) ? ((Binary) obj).getData() : (byte[]) obj;
      byte type = (obj instanceof Binary) ? ((Binary) obj).getType() : 0;
      String data = (mode == WriterMode.CUT_OFF_BINARY_BLOBS) ? JsonText.abbreviate(blob, 24) : BaseEncoding.base64().encode(blob);
      // The & 0xFF drops sign extension, so subtype byte 0x80 (-128) prints as "80", not
      // "ffffff80".
      append(buf, "{ \"$binary\" : \"" + data + "\", \"$type\" : \"" + String.format("%02x", type & 0xFF) + "\" }");
    }
}
