package t3.utils.support2;

import t3.utils.document.Document2;
import t3.utils.document.FieldNode;

class DocumentField {
  Document2 document;
  Object value;
  String key;
  FieldNode fieldType;

  DocumentField(Document2 document, Object value, String key, FieldNode fieldType) {
    this.document = document;
    this.value = value;
    this.key = key;
    this.fieldType = fieldType;
  }

  /**
   * Leaves fieldType null; callers must allow for a field without a node type.
   */
  DocumentField(Document2 document, Object value, String key) {
    this.document = document;
    this.value = value;
    this.key = key;
  }

}
