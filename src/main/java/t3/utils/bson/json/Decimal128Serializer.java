package t3.utils.bson.json;

import t3.utils.WriterMode;

/**
 * Writes a decimal value in shell form; it accepts any object, since only toString is called, and
 * ignores the mode.
 */
class Decimal128Serializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Shell form using the value's toString(), e.g. NumberDecimal("1.5").
      append(buf, "NumberDecimal(\"");
      append(buf, obj.toString());
      append(buf, "\")");
    }
}
