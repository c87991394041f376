/*
 * Writes any List through RefSerializerBase.writeItems in its one-line form: two items a and b
 * give "[ a, b ]", an empty list "[  ]".
 */
package t3.utils.bson.json;

import java.util.List;

import t3.utils.WriterMode;

class LegacyListSerializer extends RefSerializerBase
{
  LegacyListSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Single-line form like LegacyMapSerializer; items are written with NONE.
      writeItems((List) obj, "[", "]", true, buf, WriterMode.NONE);
    }
}
