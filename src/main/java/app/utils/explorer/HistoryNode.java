/*
 * A node with the fixed label "History" whose parent is the connection it was made for; it holds
 * no other state.
 */
package app.utils.explorer;

/**
 * The history of what was run against a connection.
 */
public class HistoryNode extends ExplorerNode {

    private final ConnectionNode connection;

    public HistoryNode(final ConnectionNode connection) {
        this.connection = connection;
    }

    @Override
    public String getName() {
        return "History";
    }

    @Override
    public ExplorerNode getParent() {
        return connection;
    }
}
