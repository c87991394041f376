/*
 * Writes a List in writeItems' multi-line form, one item per indented line.
 */
package t3.utils.bson.json;

import java.util.List;

import t3.utils.WriterMode;

class ListSerializer extends RefSerializerBase
{
  ListSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Multi-line form like MapSerializer; only the blob cut-off mode reaches the items.
      mode = (WriterMode.CUT_OFF_BINARY_BLOBS == mode) ? mode : WriterMode.NONE;
      writeItems((List) obj, "[", "]", false, buf, mode);
    }
}
