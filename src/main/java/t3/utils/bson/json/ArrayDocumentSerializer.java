/*
 * Writes a DocumentWrapper whose root node is an array as that array alone, by unwrapping the root
 * and handing it to ArrayNodeSerializer.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.document.DocumentWrapper;

class ArrayDocumentSerializer extends ArrayNodeSerializer
{
  public ArrayDocumentSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // The root is written with no key, whatever mode was passed. It must be an ArrayNode, since
      // the superclass casts it.
      super.write(((DocumentWrapper) obj).getRootNode(), buf, WriterMode.FIELD_VALUE_ONLY);
    }
}
