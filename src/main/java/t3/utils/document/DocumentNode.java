/*
 * Stores fields in insertion order as the inherited value list and also keeps sortedChildren, an
 * array sorted by name. Only addChild rebuilds that array; addField and putChild skip it, so the
 * sorted copy can lag behind the list until the next addChild. Attributes are a separate list
 * searched by class.
 */
package t3.utils.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * A document: named fields in the order they were added, a copy of them sorted by name, and the
 * attributes the document carries.
 */
public class DocumentNode extends FieldNode implements ContainerNode
{
  /**
   * Starts empty; it is a snapshot array, not a view, so later changes to the child list do not
   * reach it.
   */
  protected FieldNode[] sortedChildren = new FieldNode[0];
  protected Comparator<FieldNode> childComparator = Comparator.comparing(FieldNode::getName);
  private final List<Object> attributes = new ArrayList<>();

  public DocumentNode(String name)
    {
      this(null, name);
    }

  public DocumentNode(FieldNode parent, String name)
    {
      // The type is always OBJECT, and the value is a fresh, empty list of children.
      super(parent, name, FieldType.OBJECT, new ArrayList<FieldNode>());
    }

  @Override
  public List getChildren()
    {
      return (List) value;
    }

  /**
   * @return the first child with the name, or null
   */
  public FieldNode getChild(String childName)
    {
      // Scans in insertion order; Objects.equals lets a null name be looked up without throwing.
      for (FieldNode child : (List<FieldNode>) getChildren())
        {
          if (java.util.Objects.equals(child.getName(), childName))
            {
              return child;
            }
        }
      return null;
    }

  public FieldNode getField(String fieldName)
    {
      return getChild(fieldName);
    }

  public List getFields()
    {
      return getChildren();
    }

  /**
   * Adds a field as it is read, without the bookkeeping of addChild.
   */
  public void addField(FieldNode field)
    {
      field.setParent(this);
      getChildren().add(field);
    }

  public void addChild(FieldNode newChild)
    {
      addField(newChild);
      sortChildren();
    }

  protected void sortChildren()
    {
      sortedChildren = ((List<FieldNode>) getChildren()).toArray(new FieldNode[0]);
      // Arrays.sort on objects is stable, so fields with equal names keep their insertion order.
      Arrays.sort(sortedChildren, childComparator);
    }

  public void addAttribute(Object attribute)
    {
      attributes.add(attribute);
    }

  public <T> Optional<T> findAttribute(Class<T> attributeType)
    {
      // Returns the first attribute in insertion order that is an instance of the type, so a
      // subclass instance also answers a request for its superclass.
      return attributes.stream().filter(attributeType::isInstance).map(attributeType::cast).findFirst();
    }

  @Override
  public FieldNode copyNode()
    {
      DocumentNode copy = new DocumentNode(name);
      for (FieldNode child : (List<FieldNode>) getChildren())
        {
          // addChild sorts again after every child, so copying n children costs n sorts.
          // Attributes and the parent are not copied.
          copy.addChild(child.copyNode());
        }
      return copy;
    }

  @Override
  public String getMatchableText()
    {
      // Empty text, so a search in results never matches a document by its contents.
      return "";
    }
}
