/*
 * Writes a Map on one line as "key : value" pairs joined by commas, keys and values both going
 * through the context, in the map's own iteration order.
 */
package t3.utils.bson.json;

import java.util.Map;

import t3.utils.WriterMode;

class LegacyMapSerializer extends RefSerializerBase
{
  LegacyMapSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      Map map = (Map) obj;
      // The mode is always reset to NONE, so entries never get path names or blob cut-off.
      mode = WriterMode.NONE;
      // Single-line form. An empty map yields "{  }" with two spaces.
      append(buf, "{ ");
      int itemNum = 0;
      for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) map).entrySet())
        {
          if (itemNum > 0)
          {
            append(buf, ", ");
          }
          // Keys are dispatched like values, so their form depends on their type.
          delegate.write(entry.getKey(), buf, mode);
          append(buf, " : ");
          delegate.write(entry.getValue(), buf, mode);
          itemNum++;
        }
      append(buf, " }");
    }
}
