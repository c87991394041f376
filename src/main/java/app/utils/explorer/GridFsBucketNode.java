package app.utils.explorer;

/**
 * A GridFS bucket of a database.
 */
public class GridFsBucketNode extends DatabaseChildNode {

    private final String name;
    private final DatabaseNode database;

    public GridFsBucketNode(final String name, final DatabaseNode database) {
        this.name = name;
        this.database = database;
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
}
