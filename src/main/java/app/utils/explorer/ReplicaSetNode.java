/*
 * Sits under a connection with the fixed label "Replica set" and builds its member nodes from the
 * driver's current cluster description.
 */
package app.utils.explorer;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The replica set a connection reaches, with a node for each of its members.
 */
public class ReplicaSetNode extends ExplorerNode {

    private final ConnectionNode connection;

    public ReplicaSetNode(final ConnectionNode connection) {
        this.connection = connection;
    }

    @Override
    public String getName() {
        return "Replica set";
    }

    @Override
    public ExplorerNode getParent() {
        return connection;
    }

    /**
     * Builds new ServerNode objects on every call, so the list follows the latest description and
     * earlier nodes are never reused.
     */
    public List<ServerNode> getChildren() {
        return connection.getConnection().getClusterDescription().getServerDescriptions().stream()
            .map(d -> new ServerNode(this, d)).collect(Collectors.toList());
    }
}
