/*
 * Writes a document node as braces around its fields, after its key.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.document.DocumentNode;

/**
 * A document with its key, its fields one per indented line or, with spaces, on one line.
 */
class DocumentNodeSerializer extends RefSerializerBase
{
  /**
   * Fixed per instance; the one-argument constructor sets false.
   */
  private final boolean withSpaces;

  DocumentNodeSerializer(SerializerContext reference)
    {
      this(reference, false);
    }

  DocumentNodeSerializer(SerializerContext reference, boolean withSpaces)
    {
      super(reference);
      this.withSpaces = withSpaces;
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      DocumentNode docNode = (DocumentNode) obj;
      // writeKey writes the key first, and the mode it returns is the one the fields are written
      // with.
      writeFields(docNode, buf, writeKey(docNode, buf, mode));
    }

  /**
   * Kept separate so JsonDocumentSerializer can write the braces and fields with no key.
   */
  protected void writeFields(DocumentNode docNode, StringBuilder buf, WriterMode mode)
    {
      writeItems(docNode.getChildren(), "{", "}", withSpaces, buf, mode);
    }
}
