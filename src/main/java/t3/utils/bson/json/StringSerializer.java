/*
 * Writes any value's toString text escaped and quoted, so the number 42 becomes "42" in quotes; a
 * null value throws NullPointerException.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.text.TextEscapers;

class StringSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Any value is written as its escaped text in double quotes.
      append(buf, "\"" + TextEscapers.JSON.escape(obj.toString()) + "\"");
    }
}
