/*
 * Each stack entry pairs a container node with the Document or List that receives its children. A
 * nested container's new, empty holder is placed in its parent at once and filled later, when its
 * own entry is popped. Because a stack pops the last pushed entry first, the last sibling
 * container is filled first. Keys and list elements still follow child order, because each child
 * is placed as the loop meets it.
 */
package t3.utils.support2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bson.Document;

import t3.utils.document.ArrayNode;
import t3.utils.document.ContainerNode;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldNode;

/**
 * Builds an org.bson.Document from a document tree: documents become Documents, arrays Lists, and
 * fields their values. Nested containers are worked off a stack, not by recursion.
 */
public class DocumentConverter {

    public static Document toDocument(DocumentNode node) {
        Document root = new Document();
        Deque<DocumentField> work = new ArrayDeque<>();
        // The root node's fields go straight into root and are not nested under the root's name.
        work.push(new DocumentField(node, root, node.getName()));
        while (!work.isEmpty()) {
            DocumentField item = work.pop();
            for (FieldNode child : (List<FieldNode>) item.document.getChildren()) {
                Object value = child.getValue();
                if (child instanceof ContainerNode) {
                    value = (child instanceof ArrayNode) ? new ArrayList<>() : new Document();
                    work.push(new DocumentField((ContainerNode) child, value, child.getName(), child));
                }
                if (item.value instanceof Document) {
                    ((Document) item.value).put(child.getName(), value);
                } else {
                    ((List) item.value).add(value);
                }
            }
        }
        return root;
    }
}
