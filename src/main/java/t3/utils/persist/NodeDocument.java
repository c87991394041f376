package t3.utils.persist;

import org.bson.Document;

/**
 * The stored form of a tree node.
 */
public class NodeDocument extends Document {
}
