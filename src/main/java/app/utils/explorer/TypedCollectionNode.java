/*
 * Keeps the server's time-series and clustered flags and hands index listing to a CollectionNode
 * made for it. Its colour is stored in the connection's colour settings under the database name, a
 * scope and its own name.
 */
package app.utils.explorer;

import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * A collection of a database, time-series or clustered as the server says. Its indexes are those
 * of its CollectionNode; its colour is kept in the connection's colour settings.
 */
public class TypedCollectionNode extends DatabaseItemNode {

    private final Boolean timeSeries;
    private final Boolean clustered;
    private final CollectionNode indexes;

    public TypedCollectionNode(final String name, final DatabaseNode database, final Boolean timeSeries, final Boolean clustered) {
        super(name, database);
        this.timeSeries = timeSeries;
        this.clustered = clustered;
        this.indexes = new CollectionNode(this);
    }

    public Boolean isTimeSeries() {
        return timeSeries;
    }

    public Boolean isClustered() {
        return clustered;
    }

    public List<IndexNode> getChildren() {
        return indexes.getIndexes();
    }

    private String scope() {
        // System collections and ordinary ones use different scopes, "$System" and "$Collections",
        // so their colours are stored apart.
        return t3.utils.connman.ManagedConnection.isSystemCollection(getDatabase().getName(), getName()) ? "$System" : "$Collections";
    }

    @Override
    public void setColor(Color color) {
        getConnection().getColorSettings().setCollectionColor(color, getDatabase().getName(), scope(), getName());
    }

    /**
     * Its own colour, else the database's or the connection's.
     */
    @Override
    public Color getColor() {
        Color color = getConnection().getColorSettings().getCollectionColor(getDatabase().getName(), scope(), getName());
        // A null from the settings means the collection has no colour of its own.
        return color != null ? color : getDatabase().getColor();
    }
}
