/*
 * Writes JavaScript code with its scope as CodeWScope(code, scope), accepting either the legacy
 * CodeWScope or CodeWithScope. The code text goes out as is on its own indented line, the scope
 * document goes to the delegate serializer, and the whole span is recorded as one step.
 */
package t3.utils.bson.json;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.WriterMode;

class CodeWithScopeSerializer extends RefSerializerBase
{
  CodeWithScopeSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      String text = null;
      Document scope = null;
      if (obj instanceof CodeWScope)
        {
          CodeWScope legacyCode = (CodeWScope) obj;
          text = legacyCode.getCode();
          // The legacy scope is copied into a Document through toMap, so both types reach the
          // delegate as the same kind.
          scope = new Document(legacyCode.getScope().toMap());
        }
      else if (obj instanceof CodeWithScope)
        {
          CodeWithScope codeWithScope = (CodeWithScope) obj;
          text = codeWithScope.getCode();
          scope = codeWithScope.getScope();
        }
      else
        {
          // Any other type writes nothing and records no step.
          Logger.warn("Invalid CodeWScope serialization: " + obj);
          return;
        }
      beginValue();
      append(buf, "CodeWScope(");
      newline(buf);
      indentIn();
      appendIndent(buf);
      append(buf, text);
      append(buf, ", ");
      delegate.write(scope, buf, mode);
      newline(buf);
      indentOut();
      appendIndent(buf);
      append(buf, ")");
      endValue();
    }
}
