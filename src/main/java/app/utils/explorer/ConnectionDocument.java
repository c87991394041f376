/*
 * Rebuilds a live connection from stored node data. It picks the saved connection to look up and
 * wraps it for one member when a parent id is present; only then does it connect.
 */
package app.utils.explorer;

import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.connman.ManagedConnection;
import t3.utils.connman.address.HostPort;
import t3.utils.persist.NodeDocument;

/**
 * The stored form of an open connection: the saved connection's id and, for a connection to one
 * member of another, that member.
 */
public class ConnectionDocument extends NodeDocument {

    /**
     * Connects again to the saved connection this document names.
     *
     * @throws IllegalStateException when the saved connection is gone
     * @throws com.mongodb.MongoException with the driver's reason when the server does not answer
     */
    public ManagedConnection resolveConnection() {
        final String parent = getString("parentConnectionID");
        // A non-empty parentConnectionID wins over connectionId, so a member connection is rebuilt
        // from its parent's saved entry.
        final ConnectionEntry entry = ConnectionRegistry.getInstance().find(parent == null || parent.isEmpty() ? get("connectionId") : parent);
        if (entry == null) {
            throw new IllegalStateException("The saved connection no longer exists");
        }
        ManagedConnection connection = new ManagedConnection(entry);
        if (parent != null && !parent.isEmpty()) {
            // The member is addressed by the stored host and port, on top of the parent's
            // connection.
            connection = ManagedConnection.forMember(connection, new HostPort(getString("host"), getInteger("port")));
        }
        // Only the final connection is connected here; the one built from the entry is not
        // connected on its own.
        connection.connect();
        return connection;
    }
}
