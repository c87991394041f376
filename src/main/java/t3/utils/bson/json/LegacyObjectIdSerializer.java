/*
 * Writes an ObjectId as a legacy $oid object; the mode is ignored and a non-ObjectId value fails
 * the cast.
 */
package t3.utils.bson.json;

import org.bson.types.ObjectId;

import t3.utils.WriterMode;

class LegacyObjectIdSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      ObjectId oidvalue = (ObjectId) obj;
      // Extended-JSON object holding the ObjectId's hex string.
      append(buf, "{ \"$oid\" : \"");
      append(buf, oidvalue.toString());
      append(buf, "\" }");
    }
}
