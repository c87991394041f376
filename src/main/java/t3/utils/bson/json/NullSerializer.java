/*
 * Writes the literal null for any value in any mode; neither obj nor the context is read.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class NullSerializer extends RefSerializerBase
{
  NullSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      append(buf, "null");
    }
}
