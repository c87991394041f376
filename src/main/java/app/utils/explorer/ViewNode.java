package app.utils.explorer;

/**
 * A view of a database, on the collection or view it reads.
 */
public class ViewNode extends DatabaseChildNode {

    /**
     * What a view is defined on.
     */
    public static class View {
        final Object viewOn;

        View(final Object viewOn) {
            this.viewOn = viewOn;
        }
    }

    final View view;
    private final String name;
    private final DatabaseNode database;
    private boolean disabled = false;

    public ViewNode(final String name, final DatabaseNode database, final Object viewOn) {
        this.name = name;
        this.database = database;
        this.view = new View(viewOn);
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

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
