package t3.utils.bson.json;

import org.bson.types.Code;

import t3.utils.WriterMode;

class CodeSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode orientation)
    {
      Code codeValue = (Code) obj;
      // The code text goes in unescaped, unlike LegacyCodeSerializer.
      append(buf, "Code(\"");
      append(buf, codeValue.getCode());
      append(buf, "\")");
    }
}
