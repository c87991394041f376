/*
 * Points at an existing ConnectionNode and forwards the connection and the name to it, so a
 * reference and its original always report the same values.
 */
package app.utils.explorer;

/**
 * A connection shown a second time, for example inside a folder.
 */
public class ConnectionReferenceNode extends ExplorerNode {

    private final ConnectionNode connection;

    public ConnectionReferenceNode(final ConnectionNode connection) {
        this.connection = connection;
    }

    @Override
    public ConnectionNode getConnectionNode() {
        return connection;
    }

    @Override
    public t3.utils.connman.ManagedConnection getConnection() {
        return connection.getConnection();
    }

    @Override
    public String getName() {
        return connection.getName();
    }

    /**
     * Returns null, so a reference has no parent node of its own.
     */
    @Override
    public ExplorerNode getParent() {
        return null;
    }
}
