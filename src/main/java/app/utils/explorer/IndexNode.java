/*
 * Represents one index under a collection node in the explorer tree, and that collection is the
 * node's parent. Its label is the index name with a clustered or hidden suffix. Its color is
 * stored per index in the connection's color settings and falls back to the collection's color.
 * Creating a node registers it with its collection.
 */
package app.utils.explorer;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;

public class IndexNode
        extends DatabaseChildNode
{
        private IndexInfo info;
        private final CollectionNode collection;
        private boolean disabled = false;

        /**
         * Needs a non-null collection, because construction registers the node there.
         */
        public IndexNode(final IndexInfo indexInfo, final CollectionNode collection) {
            this.info = indexInfo;
            this.collection = collection;
            collection.addIndex(this);
        }

        /**
         * Clustered wins over hidden: index "x" that is both shows as "x (clustered)", and with
         * neither flag it shows as "x".
         */
        @Override
        public String getName() {
            if(info.clustered) {
                return info.name + " (clustered)";
            } else if(info.hidden) {
                return info.name + " (hidden)";
            }
            return info.name;
        }

        public String getIndexName() {
            return info.name;
        }

        public CollectionNode getCollection() {
            return collection;
        }

        public IndexInfo getIndexInfo(){
            return this.info;
        }

        @Override
        public DatabaseNode getDatabase() {
            return collection == null ? null : collection.getDatabase();
        }

        public String getDatabaseName() {
            return collection == null ? null : collection.getDatabase().getName();
        }

        public String getCollectionName() {
            return getCollection() == null ? "" : getCollection().getCollectionInfo().getName();
        }

        /**
         * The index named "_id_", or any clustered index, counts as default.
         */
        public boolean isDefaultIndex() {
            return info.name.equals("_id_") || info.clustered;
        }

    @Override public String toString() {
        return info.name;
    }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public boolean isHidden() {
            return this.info.hidden;
        }

        /**
         * Writes into the shared IndexInfo, so holders of the object from getIndexInfo see the
         * change.
         */
        public void setHidden(boolean hidden) {
            this.info.hidden = hidden;
        }

    /**
     * Stored only when connection, collection and the collection's parent all exist; otherwise
     * nothing happens. The scope is "$System" for a system collection and "$Collections"
     * otherwise. The key ends with getName(), so it includes any suffix.
     */
    @Override
    public void setColor(Color color){
        if(getConnection() != null && getCollection() != null && getCollection().getParent() != null) {
            final String scope = t3.utils.connman.ManagedConnection.isSystemCollection(collection.getDatabase().getName(), getCollection().getName()) ? "$System" : "$Collections";
            getConnection().getColorSettings().setNodeColor(color, collection.getDatabase().getName(), scope, getCollectionName(), getName() );
        }
    }

    /**
     * Uses the same scope and key as setColor, then falls back to the collection's color. Only
     * without a connection or collection does it use the inherited parent lookup.
     */
    @Override
    public Color getColor(){

        if(getConnection() != null && getCollection() != null) {
            final String scope = t3.utils.connman.ManagedConnection.isSystemCollection(collection.getDatabase().getName(), getCollection().getName()) ? "$System" : "$Collections";
            Color color = getConnection().getColorSettings().getNodeColor(collection.getDatabase().getName(), scope, getCollectionName(), getName());
            if (color != null) {
                return color;
            } else {
                return getConnection().getColorSettings().getCollectionColor(collection.getDatabase().getName(), scope, getCollectionName());
            }
        }

        return super.getColor();
    }

    /**
     * Equality uses the raw index name, not the suffixed label, together with the collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof IndexNode))
            return false;
        IndexNode that = (IndexNode) o;
        return Objects.equals( info.name, that.info.name)
                && Objects.equals(collection, that.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash( info.name, collection);
    }

    @Override
    public ExplorerNode getParent() {
        return getCollection();
    }
}
