/*
 * Writes a DocumentWrapper's root array through LegacyArrayNodeSerializer, passing value-only mode
 * so the root gets no key whatever mode the caller gave.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.document.DocumentWrapper;

class LegacyArrayDocumentSerializer extends LegacyArrayNodeSerializer
{
  LegacyArrayDocumentSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // One-line twin of ArrayDocumentSerializer: the root array without a key.
      super.write(((DocumentWrapper) obj).getRootNode(), buf, WriterMode.FIELD_VALUE_ONLY);
    }
}
