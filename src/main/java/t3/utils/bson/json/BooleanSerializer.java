/*
 * Writes the value's toString text unquoted, which for a Boolean is true or false.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class BooleanSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      append(buf, obj.toString());
    }
}
