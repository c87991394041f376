/*
 * Holds a document tree's root node, fixed when the wrapper is made.
 */
package t3.utils.document;

/**
 * Holds a document tree by its root node.
 */
public class DocumentWrapper
{
  private final FieldNode rootNode;

  public DocumentWrapper(FieldNode rootNode)
    {
      this.rootNode = rootNode;
    }

  public FieldNode getRootNode()
    {
      return rootNode;
    }
}
