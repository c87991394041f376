/*
 * Writes a JsonDocument's fields in braces through DocumentNodeSerializer.writeFields, skipping
 * the key step.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.document.JsonDocument;

/**
 * A whole document: written without a key; like MapSerializer, only the blob cut-off mode reaches
 * its fields.
 */
class JsonDocumentSerializer extends DocumentNodeSerializer
{
  JsonDocumentSerializer(SerializerContext reference)
    {
      super(reference);
    }

  JsonDocumentSerializer(SerializerContext reference, boolean withSpaces)
    {
      super(reference, withSpaces);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // E.g. FIELD_WITH_FULL_PATHNAME or FIELD_VALUE_ONLY become NONE, so they never reach the
      // fields.
      mode = (WriterMode.CUT_OFF_BINARY_BLOBS == mode) ? mode : WriterMode.NONE;
      writeFields((JsonDocument) obj, buf, mode);
    }
}
