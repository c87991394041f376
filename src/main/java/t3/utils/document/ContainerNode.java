/*
 * Shared behaviour for nodes whose children list is their value.
 */
package t3.utils.document;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A field that holds other fields: a document or an array.
 */
public interface ContainerNode
{
  List getChildren();

  /**
   * Puts a node in the place of one of the children.
   */
  default void putChild(FieldNode child, FieldNode replacement)
    {
      // The replacement is given a parent before the swap. indexOf relies on equals, which
      // FieldNode does not override, so child must be the very instance; any other node gives -1,
      // and set then throws IndexOutOfBoundsException.
      replacement.setParent((FieldNode) this);
      getChildren().set(getChildren().indexOf(child), replacement);
    }

  /**
   * @return the direct children of the given type
   */
  default Collection getFieldsOfType(FieldType type)
    {
      // Types are compared with ==, which holds because FieldType is an enum, as its use as an
      // EnumMap key shows.
      return ((List<FieldNode>) getChildren()).stream()
          .filter((n) -> n.getType() == type)
          .collect(Collectors.toList());
    }
}
