package t3.utils.bson.json;

import org.bson.types.Code;

import t3.utils.WriterMode;

/**
 * Writes a JavaScript code value as Code("...") with the code JSON-escaped, so quotes inside it
 * cannot end the string; the mode is ignored.
 */
class CodeSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      Code codeValue = (Code) obj;
      append(buf, "Code(\"");
      append(buf, t3.utils.text.TextEscapers.JSON.escape(codeValue.getCode()));
      append(buf, "\")");
    }
}
