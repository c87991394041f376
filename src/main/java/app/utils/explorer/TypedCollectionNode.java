package app.utils.explorer;

import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * A collection of a database, time-series or clustered as the server says. Its indexes are those
 * of its CollectionNode; its colour is kept in the connection's colour settings.
 */
public class TypedCollectionNode extends DatabaseChildNode {

    private final String name;
    private final DatabaseNode database;
    private final Boolean timeSeries;
    private final Boolean clustered;
    private final CollectionNode indexes;
    private boolean disabled = false;

    public TypedCollectionNode(final String name, final DatabaseNode database, final Boolean timeSeries, final Boolean clustered) {
        this.name = name;
        this.database = database;
        this.timeSeries = timeSeries;
        this.clustered = clustered;
        this.indexes = new CollectionNode(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExplorerNode getParent() {
        return database;
    }

    @Override
    public DatabaseNode getDatabase() {
        return database;
    }

    public Boolean isTimeSeries() {
        return timeSeries;
    }

    public Boolean isClustered() {
        return clustered;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public List<IndexNode> getChildren() {
        return indexes.getIndexes();
    }

    private String scope() {
        return t3.utils.connman.ManagedConnection.isSystemCollection(database.getName(), name) ? "$System" : "$Collections";
    }

    @Override
    public void setColor(Color color) {
        getConnection().getColorSettings().setCollectionColor(color, database.getName(), scope(), name);
    }

    /**
     * Its own colour, else the database's or the connection's.
     */
    @Override
    public Color getColor() {
        Color color = getConnection().getColorSettings().getCollectionColor(database.getName(), scope(), name);
        return color != null ? color : database.getColor();
    }
}
