/*
 * Writes code with a scope, from either the legacy CodeWScope or CodeWithScope, as a $code string
 * followed by the scope written through the context.
 */
package t3.utils.bson.json;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;

import t3.utils.WriterMode;
import t3.utils.text.TextEscapers;

class LegacyCodeWithScopeSerializer extends RefSerializerBase
{
  LegacyCodeWithScopeSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Extended-JSON form, e.g. { "$code" : "x", "$scope" : { ... } }.
      String code = (obj instanceof CodeWScope) ? ((CodeWScope) obj).getCode() : ((CodeWithScope) obj).getCode();
      // A CodeWScope scope is copied into a Document through toMap, so both kinds reach the
      // context as a Document and get the same serializer with the caller's mode.
      Object scope = (obj instanceof CodeWScope) ? new Document(((CodeWScope) obj).getScope().toMap()) : ((CodeWithScope) obj).getScope();
      append(buf, "{ \"$code\" : \"" + TextEscapers.JSON.escape(code) + "\", \"$scope\" : ");
      delegate.write(scope, buf, mode);
      append(buf, " }");
    }
}
