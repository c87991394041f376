/*
 * Writes a field node as its key and then its value through the delegate.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.document.FieldNode;

class FieldNodeSerializer extends RefSerializerBase
{
  FieldNodeSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      FieldNode node = (FieldNode) obj;
      mode = writeKey(node, buf, mode);
      // The value's span is recorded as one step.
      beginValue();
      delegate.write(node.getValue(), buf, mode);
      endValue();
    }
}
