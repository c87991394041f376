/*
 * Writes a Float through NumberFormatter without adding quotes; any other object is written as its
 * toString text.
 */
package t3.utils.bson.json;

import t3.utils.NumberFormatter;
import t3.utils.WriterMode;

class FloatSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      if (!(obj instanceof Float))
        {
          append(buf, obj.toString());
          return;
        }
      Float floatVal = (Float) obj;
      append(buf, NumberFormatter.format(floatVal));
    }
}
