/*
 * Stands in the explorer tree for a collection held by a TypedCollectionNode and takes its name,
 * parent and database from it. It lists the collection's indexes from the server on the first
 * getIndexes call and returns the same list afterwards.
 */
package app.utils.explorer;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * The indexes of a collection, read from the server when first asked for. It stands for its
 * collection: its name is the collection's, and the tree shows its indexes under the collection.
 */
public class CollectionNode extends DatabaseChildNode {

    private final TypedCollectionNode collection;
    private final List<IndexNode> indexes = new ArrayList<>();
    private boolean loaded;

    CollectionNode(final TypedCollectionNode collection) {
        this.collection = collection;
    }

    @Override
    public String getName() {
        return collection.getName();
    }

    @Override
    public ExplorerNode getParent() {
        return collection;
    }

    @Override
    public DatabaseNode getDatabase() {
        return collection.getDatabase();
    }

    public TypedCollectionNode getCollectionInfo() {
        return collection;
    }

    void addIndex(final IndexNode index) {
        indexes.add(index);
    }

    public synchronized List<IndexNode> getIndexes() {
        if (!loaded) {
            // Set before listing, so the server is asked at most once, even if listing fails
            // partway.
            loaded = true;
            for (Document info : getConnection().getDatabase(getDatabase().getName()).getCollection(getName()).listIndexes()) {
                // The created IndexNode is handed this node, and the indexes list itself fills
                // only through addIndex; missing hidden or clustered fields read as false.
                new IndexNode(new IndexInfo(info.getString("name"), info.getBoolean("hidden", false), info.getBoolean("clustered", false)), this);
            }
        }
        return indexes;
    }
}
