/*
 * A storable node gives its stored form as a NodeDocument, which is a BSON Document.
 */
package t3.utils.persist;

/**
 * A tree node that can be stored and restored.
 */
public interface PersistentNode {
  NodeDocument toDocument();
}
