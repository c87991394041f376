/*
 * Holds a name and the DatabaseNode that owns it. That database is both the tree parent and the
 * database the item belongs to, and the disabled flag starts out false.
 */
package app.utils.explorer;

/**
 * A named item of a database: a collection, a view, a bucket, a stored function, its users or a
 * role. A disabled item shows no icon.
 */
public abstract class DatabaseItemNode extends DatabaseChildNode {

    private final String name;
    private final DatabaseNode database;
    private boolean disabled = false;

    protected DatabaseItemNode(final String name, final DatabaseNode database) {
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

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Only the flag is stored here; nothing else happens when it changes.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
