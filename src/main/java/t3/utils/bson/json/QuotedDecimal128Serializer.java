/*
 * Writes a decimal as its toString text in quotes, with no extended-JSON wrapper; the mode is
 * ignored.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class QuotedDecimal128Serializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // The decimal's text in quotes, e.g. "1.5".
      append(buf, "\"" + obj + "\"");
    }
}
