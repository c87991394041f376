/*
 * Writes the MinKey marker as fixed text; obj is never read, so any value, even null, works.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class LegacyMinKeySerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Fixed extended-JSON form. The value and the mode are ignored.
      append(buf, "{ \"$minKey\" : 1 }");
    }
}
