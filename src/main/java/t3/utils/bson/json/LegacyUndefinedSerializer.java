/*
 * Writes the legacy undefined marker as fixed text; obj is never read, so any value, even null,
 * works.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class LegacyUndefinedSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Extended-JSON form of undefined. The value and the mode are ignored.
      append(buf, "{ \"$undefined\" : true }");
    }
}
