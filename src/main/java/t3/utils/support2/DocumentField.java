package t3.utils.support2;

import t3.utils.document.ContainerNode;
import t3.utils.document.FieldNode;

class DocumentField {
  ContainerNode document;
  Object value;
  String key;
  FieldNode node;

  DocumentField(ContainerNode document, Object value, String key, FieldNode node) {
    this.document = document;
    this.value = value;
    this.key = key;
    this.node = node;
  }

  /**
   * Leaves node null; callers must allow for a field without a node.
   */
  DocumentField(ContainerNode document, Object value, String key) {
    this.document = document;
    this.value = value;
    this.key = key;
  }

}
