/*
 * Writes the literal MaxKey whatever the value.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class MaxKeySerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      append(buf, "MaxKey");
    }
}
