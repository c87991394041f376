package t3.utils.document;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A field that holds other fields: a document or an array.
 */
public interface Document2
{
  List getChildren();

  /**
   * @return the direct children of the given type
   */
  default Collection getFieldsOfType(FieldType type)
    {
      return ((List<FieldNode>) getChildren()).stream()
          .filter((n) -> n.getType() == type)
          .collect(Collectors.toList());
    }
}
