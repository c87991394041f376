/*
 * Keeps its items as an ArrayList held in the inherited value field, so getChildren and getItems
 * return that same live list.
 */
package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An array: its items are fields named by their index.
 */
public class ArrayNode extends FieldNode implements ContainerNode
{
  public ArrayNode(String name)
    {
      super(name, FieldType.ARRAY, new ArrayList<FieldNode>());
    }

  @Override
  public List getChildren()
    {
      return (List) value;
    }

  public List getItems()
    {
      return getChildren();
    }

  public void addItem(FieldNode item)
    {
      // The parent is set before the item is added, so the item's isUnnamed and getFullPathName
      // see the array at once.
      item.setParent(this);
      getChildren().add(item);
    }

  @Override
  public FieldNode copyNode()
    {
      ArrayNode copy = new ArrayNode(name);
      for (FieldNode item : (List<FieldNode>) getChildren())
        {
          // A deep copy: each item is copied recursively and given the new array as its parent.
          copy.addItem(item.copyNode());
        }
      return copy;
    }

  @Override
  public String getMatchableText()
    {
      // Empty text, so a search in results never matches an array by its contents.
      return "";
    }
}
