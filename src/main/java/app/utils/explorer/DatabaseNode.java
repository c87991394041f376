/*
 * Lists a database's collections the first time its children are asked for, sorts them by name and
 * keeps the list. Every later call returns that same cached list without asking the server again.
 * The constructor does not link the node to its connection; that happens only when attach is
 * called.
 */
package app.utils.explorer;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A database of a connection. Its collections, views and system collections are read from the
 * server when first asked for.
 */
public class DatabaseNode extends ExplorerNode {

    private final String name;
    private final ConnectionNode connection;
    /**
     * Null until getChildren first runs.
     */
    private List<ExplorerNode> children;

    public DatabaseNode(final String name, final ConnectionNode connection) {
        this.name = name;
        this.connection = connection;
    }

    /**
     * Adds this node to its connection's databases.
     */
    public void attach() {
        connection.addChild(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExplorerNode getParent() {
        return connection;
    }

    /**
     * @return the collections by kind: a view, a system.* collection or a regular one, sorted by
     *         name
     */
    public synchronized List<ExplorerNode> getChildren() {
        // The null check runs inside the synchronized method, so two threads can't both build the
        // list.
        if (children == null) {
            children = new ArrayList<>();
            for (Document info : getConnection().getDatabase(name).listCollections().into(new ArrayList<>())) {
                String collection = info.getString("name");
                // A missing options entry falls back to an empty Document, so the viewOn and
                // clusteredIndex lookups below need no null check.
                Document options = info.get("options", new Document());
                if ("view".equals(info.getString("type"))) {
                    children.add(new ViewNode(collection, this, options.get("viewOn")));
                } else if (t3.utils.connman.ManagedConnection.isSystemCollection(name, collection)) {
                    children.add(new SystemCollectionNode(collection, this, "timeseries".equals(info.getString("type"))));
                } else {
                    children.add(new TypedCollectionNode(collection, this, "timeseries".equals(info.getString("type")),
                        options.containsKey("clusteredIndex")));
                }
            }
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            children.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return children;
    }
}
