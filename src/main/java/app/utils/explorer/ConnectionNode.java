/*
 * Represents one managed connection as a root of the explorer tree. Building the node fills its
 * children with one DatabaseNode per distinct database name, in sorted order. It adds a
 * ReplicaSetNode only for a replica-set connection that is not a child connection. Name, color and
 * equality are read from the connection and its settings rather than kept on the node. The tooltip
 * is assembled on a new thread, and toConnectionDocument turns the node into a persistable
 * document.
 */
package app.utils.explorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.connman.ConnectionSettings;
import t3.utils.connman.address.HostPort;
import t3.utils.persist.LoadContext;
import t3.utils.persist.NodeDocument;
import t3.utils.persist.PersistentNode;
import t3.utils.JsonText;

public final class ConnectionNode extends ExplorerNode implements PersistentNode {


    /**
     * Non-null for any built node, since the constructor calls loadChildren on it.
     */
    private t3.utils.connman.ManagedConnection connection;

    /**
     * Builds the node and then runs the initialize hook, which ConnectionNode leaves at
     * ExplorerNode's empty default.
     */
    public static ConnectionNode create(final t3.utils.connman.ManagedConnection connection) {
        final ConnectionNode result = new ConnectionNode(connection);
        result.initialize();
        return result;
    }

    /**
     * Field initializers, including children and replicaSet below, run before this body. So
     * loadChildren can clear the list, and the replica-set node is not reset to null afterwards.
     */
    public ConnectionNode(final t3.utils.connman.ManagedConnection connection) {
        this.connection = connection;
        loadChildren(connection);
        if (connection.isReplicaSet() && !connection.isChildConnection()) {
            this.replicaSet = new ReplicaSetNode(this);
        }

    }

    ConnectionNode(final ConnectionDocument doc, LoadContext context) {
        this(doc.resolveConnection());
    }

    /**
     * Clearing comes first, so a null name list leaves no children. The TreeSet sorts names and
     * drops duplicates: names [b, a, b] create nodes for a and then b.
     */
    public void loadChildren(final t3.utils.connman.ManagedConnection connection) {
        children.clear();

        final List dbNames = connection.getDatabaseNames();
        if (dbNames == null) {
            return;
        }

        for (final String dbName : new TreeSet<String>(dbNames)) {
            new DatabaseNode(dbName, this).attach();

        }
    }

    private ReplicaSetNode replicaSet = null;

    public ReplicaSetNode getReplicaSet() {
        return replicaSet;
    }

    public List getChildren() {
        return children;
    }

    @Override
    public String getName() {
        return connection.getDisplayName();
    }

    @Override
    public t3.utils.connman.ManagedConnection getConnection() {
        return connection;
    }

    @Override
    public ConnectionNode getConnectionNode() {
        return this;
    }

    /**
     * Root of the tree: ExplorerNode's getConnection and getConnectionNode walk parents until they
     * reach this node's overrides.
     */
    @Override
    public ExplorerNode getParent() {
        return null;
    }

    void addChild(final DatabaseNode dn) {
        children.add(dn);
    }

    public void removeChild(final DatabaseNode dn) {
        children.remove(dn);
    }

    /**
     * Returns the first child whose getName equals the name, or null when none does; the cast
     * assumes all children are DatabaseNodes.
     */
    public DatabaseNode findChild(final String name) {
        for (final DatabaseNode dn : (List<DatabaseNode>) children) {
            if (dn.getName().equals(name)) {
                return dn;
            }
        }
        return null;
    }


    private final List children = new ArrayList();

    /**
     * Color lives in the connection's color settings, not the inherited field. Descendants without
     * their own color whose parent chain ends here get this one.
     */
    @Override
    public void setColor(Color color) {
        connection.getColorSettings().setConnectionColor(color);
    }

    @Override
    public Color getColor() {
        return connection.getColorSettings().getConnectionColor();
    }


    @Override
    public boolean isRoot() {
        return true;
    }

    /**
     * Never calls the consumer when there is no connection. Otherwise the text is built on a new
     * named thread, and the consumer runs on that thread, not the UI thread.
     */
    @Override
    public void fetchToolTipText(final Consumer consumer, final boolean async) {
        if (getConnection() == null) {
            return;
        }
        new t3.utils.NamedThread(() -> {
            final ConnectionSettings settings = connection.getSettings();

            final StyledString result = new StyledString();

            JsonText.append(result,
                    JsonText.labeled("Connection:", connection.getDisplayName()));
            if (settings.hasCredentials()) {
                JsonText.append(result,
                        JsonText.labeled("User:", settings.getUserName()));
            }
            final StringBuilder sb = new StringBuilder();
            // Each address goes on its own tab-indented line after the Server(s) label.
            connection.getServerAddresses().forEach(hp -> {
                sb.append("\n\t");
                sb.append(hp.toString());
            });
            JsonText.append(result,
                    JsonText.labeled("Server(s):", sb.toString()));

            t3.utils.connman.options.ReadPreferences.readPreferenceMode(settings)
                    .ifPresent( rpm -> JsonText.append(result,
                            JsonText.labeled("Read preference mode:", rpm.toString())));
            // Version and SSH tunnel lines need a live connection; the tunnel line,
            // user@host:port, also needs tunneling enabled in the settings.
            if (connection.isConnected()) {
                JsonText.append(result,
                        JsonText.labeled("Server version:", getConnection().getServerVersion()));
                if (settings.isSshTunnelEnabled()) {
                    JsonText.append(result,
                            JsonText.labeled("SSH tunnel:",
                                    settings.getSshUser() + "@" + settings.getSshHost() +
                                            ":" + settings.getSshPort()));
                }
            }

            consumer.accept(result);
        }, "ConnectionNode#fetchAsyncToolTipText").start();
    }


    /**
     * Nodes are equal when their connections' settings are equal, even for different connection
     * objects; hashCode uses the same settings to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ConnectionNode))
            return false;
        ConnectionNode that = (ConnectionNode) o;
        return Objects.equals(this.connection.getSettings(), that.connection.getSettings());
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection.getSettings());
    }

    /**
     * Stores the connection id. A child connection also stores its parent id, or a placeholder
     * when it has none, and its first host and port, so it needs at least one host-port. A
     * top-level connection stores placeholders and port 0.
     */
    public ConnectionDocument toConnectionDocument() {

        final ConnectionDocument doc = new ConnectionDocument();
        doc.put("connectionId", connection.getId().toString());

        if (connection.isChildConnection()) {
            if (connection.getSettings().getParentConnectionId() != null) {
                doc.put("parentConnectionID", connection.getSettings().getParentConnectionId().toString());
            } else {
                doc.put("parentConnectionID", "");
            }
            final HostPort hp = connection.getHostPorts().get(0);
            doc.put("host", hp.getHost());
            doc.put("port", hp.getPort());
        } else {
            doc.put("parentConnectionID", "");
            doc.put("host", "");
            doc.put("port", 0);
        }

        return doc;
    }

    @Override
    public NodeDocument toDocument () {
        return toConnectionDocument();
    }

    private static final String TYPE_LABEL = "ConnectionNode";

}
