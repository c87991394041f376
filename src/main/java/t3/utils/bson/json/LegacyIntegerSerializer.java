/*
 * Wraps an integer's toString text in a legacy $numberInt object; the mode is ignored and a null
 * value throws NullPointerException.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class LegacyIntegerSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Quoted string form, e.g. 7 gives { "$numberInt" : "7" }.
      append(buf, "{ \"$numberInt\" : \"");
      append(buf, obj.toString());
      append(buf, "\" }");
    }
}
