/*
 * Writes a Code value's escaped text inside a $code object; a non-Code value fails the cast and
 * the mode is ignored.
 */
package t3.utils.bson.json;

import org.bson.types.Code;

import t3.utils.WriterMode;
import t3.utils.text.TextEscapers;

class RelaxedCodeSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Extended-JSON form, e.g. { "$code" : "x = 1" }.
      append(buf, "{ \"$code\" : \"" + TextEscapers.JSON.escape(((Code) obj).getCode()) + "\" }");
    }
}
