/*
 * Writes a long in the $numberLong wrapper with its digits quoted, so 42 becomes { "$numberLong" :
 * "42" }.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class LongSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      append(buf, "{ \"$numberLong\" : \"");
      append(buf, obj.toString());
      append(buf, "\" }");
    }
}
