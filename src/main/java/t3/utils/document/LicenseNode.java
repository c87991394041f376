package t3.utils.document;

/**
 * A document tree whose root is an array.
 */
public class LicenseNode extends DocumentWrapper
{
  public LicenseNode(ArrayNode rootNode)
    {
      super(rootNode);
    }
}
