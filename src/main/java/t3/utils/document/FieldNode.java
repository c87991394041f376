/*
 * Leaves and containers share this class: a leaf holds a plain value, while a container keeps its
 * child list as the value and overrides getChildren. Containers set the parent link when they add
 * a node, and that link drives getDocument, getFullPathName and isUnnamed. setSearchMatch writes
 * the three search fields together.
 */
package t3.utils.document;

import t3.utils.ReferenceInfo;

/**
 * One field of a document: its name, type and value, the container it sits in, and whether the
 * last search in results matched it. Containers (DocumentNode, ArrayNode) hold their child list as
 * the value.
 */
public class FieldNode
{
  protected String name;
  protected Object value;
  protected FieldType type;
  /**
   * Read only on a node with no parent; every node below it reports the root's document instead.
   */
  protected JsonDocument document;
  private FieldNode parent;

  private String searchText;
  private boolean caseSensitive;
  private boolean wholeMatch;

  public FieldNode(String name, FieldType type, Object value)
    {
      this(null, name, type, value);
    }

  public FieldNode(FieldNode parent, String name, FieldType type, Object value)
    {
      this.parent = parent;
      this.name = name;
      this.type = type;
      this.value = value;
    }

  public String getName()
    {
      return name;
    }

  public void setName(String name)
    {
      this.name = name;
    }

  public FieldType getType()
    {
      return type;
    }

  public Object getValue()
    {
      return value;
    }

  public void setValue(Object value)
    {
      this.value = value;
    }

  public FieldNode getParent()
    {
      return parent;
    }

  public void setParent(FieldNode parent)
    {
      this.parent = parent;
    }

  /**
   * @return the document this field belongs to: the top of its container chain
   */
  public JsonDocument getDocument()
    {
      // Recurses up the parent links, so a nested field returns whatever the root node holds.
      return parent != null ? parent.getDocument() : document;
    }

  /**
   * A field is written without a key when it has no name or is an array item.
   */
  public boolean isUnnamed()
    {
      // An array item counts as unnamed even though it has a name, for example "0" for the item at
      // index 0.
      return name == null || name.isEmpty() || parent instanceof ArrayNode;
    }

  /**
   * @return the dotted path from the document's top-level field, e.g. "a.b.0"
   */
  public String getFullPathName()
    {
      // Stops below the root: a node whose parent has no parent is top-level, and its path is just
      // its own name. For root > a > b > 0 this gives "a.b.0", and the root itself returns its own
      // name.
      if (parent == null || parent.getParent() == null)
        {
          return name;
        }
      return parent.getFullPathName() + "." + name;
    }

  public Object resolveValue(ReferenceInfo referenceInfo)
    {
      // A plain field ignores referenceInfo and returns the value as stored.
      return value;
    }

  public FieldNode copyNode()
    {
      // A shallow copy: the value object is shared, and the copy has no parent and no search mark.
      return new FieldNode(name, type, value);
    }

  /**
   * @return the text a search in results looks at
   */
  public String getMatchableText()
    {
      // Uses the stored value's toString; DocumentNode and ArrayNode override this to return empty
      // text.
      return value == null ? "" : value.toString();
    }

  /**
   * Marks this field as matched by a search, or clears the mark with a null text.
   */
  public void setSearchMatch(String searchText, boolean caseSensitive, boolean wholeMatch)
    {
      this.searchText = searchText;
      this.caseSensitive = caseSensitive;
      this.wholeMatch = wholeMatch;
    }

  public boolean hasSearchMatch()
    {
      // Only the text decides whether there is a match; after a clearing call, the two flags still
      // hold whatever that call passed.
      return searchText != null;
    }

  public boolean isWholeMatch()
    {
      return wholeMatch;
    }

  public String getSearchText()
    {
      return searchText;
    }

  public boolean isCaseSensitive()
    {
      return caseSensitive;
    }
}
