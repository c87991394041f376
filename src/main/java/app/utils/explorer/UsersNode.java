package app.utils.explorer;

/**
 * The users of a database.
 */
public class UsersNode extends DatabaseChildNode {

    private final String name;
    private final DatabaseNode database;
    private final boolean disabled;

    public UsersNode(final String name, final DatabaseNode database, final boolean disabled) {
        this.name = name;
        this.database = database;
        this.disabled = disabled;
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

    public boolean isDisabled() {
        return disabled;
    }
}
