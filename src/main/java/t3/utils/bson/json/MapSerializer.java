/*
 * Writes a Map as a brace-delimited object, one key : value pair per indented line with commas
 * between. Each key and value is handed to the delegate serializer.
 */
package t3.utils.bson.json;

import java.util.Map;

import t3.utils.WriterMode;

class MapSerializer extends RefSerializerBase
{
  MapSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      Map map = (Map) obj;

      // Only CUT_OFF_BINARY_BLOBS passes down to the entries; any other mode becomes NONE.
      mode = (WriterMode.CUT_OFF_BINARY_BLOBS == mode) ? mode : WriterMode.NONE;

      append(buf, "{");
      newline(buf);
      indentIn();
      int itemNum = 0;
      for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) map).entrySet())
        {
          if (itemNum > 0)
          {
            append(buf, ",");
            newline(buf);
          }
          appendIndent(buf);
          delegate.write(entry.getKey(), buf, mode);
          append(buf, " : ");
          delegate.write(entry.getValue(), buf, mode);
          itemNum++;
        }
      // An empty map skips the loop but keeps both newlines, leaving a blank line between the
      // braces.
      newline(buf);
      indentOut();
      appendIndent(buf);
      append(buf, "}");
    }
}
