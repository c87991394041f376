/*
 * Writes an ObjectId in shell syntax from the value's toString; nothing is cast, so any object is
 * accepted.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class ObjectIdSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Shell form, e.g. ObjectId("5f0c...").
      append(buf, "ObjectId(\"" + obj + "\")");
    }
}
