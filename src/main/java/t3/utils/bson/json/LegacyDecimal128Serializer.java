/*
 * Writes a decimal's toString text quoted in a $numberDecimal object; any object is accepted and
 * the mode is ignored.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class LegacyDecimal128Serializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // The value is quoted, e.g. { "$numberDecimal" : "1.5" }.
      append(buf, "{ \"$numberDecimal\" : \"");
      append(buf, obj.toString());
      append(buf, "\" }");
    }
}
