/*
 * Wraps an ArrayNode as a document root; its constructor only narrows the root's type.
 */
package t3.utils.document;

/**
 * A document tree whose root is an array.
 */
public class ArrayDocument extends DocumentWrapper
{
  public ArrayDocument(ArrayNode rootNode)
    {
      super(rootNode);
    }
}
