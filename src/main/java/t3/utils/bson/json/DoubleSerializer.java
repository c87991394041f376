/*
 * Writes a Double through NumberFormatter without adding quotes; any other object is written as
 * its toString text.
 */
package t3.utils.bson.json;

import t3.utils.NumberFormatter;
import t3.utils.WriterMode;

class DoubleSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      if (!(obj instanceof Double))
        {
          append(buf, obj.toString());
          return;
        }
      Double dblVal = (Double) obj;
      append(buf, NumberFormatter.format(dblVal));
    }
}
