/*
 * A TypedCollectionNode that is never clustered and can tell, by its exact name, which well-known
 * system collection it is.
 */
package app.utils.explorer;

/**
 * A system.* collection; some hold what the database keeps about itself.
 */
public class SystemCollectionNode extends TypedCollectionNode {

    public SystemCollectionNode(final String name, final DatabaseNode database, final Boolean timeSeries) {
        super(name, database, timeSeries, false);
    }

    /**
     * Each check is an exact, case-sensitive match on the whole name, so "System.js" and
     * "system.js2" match nothing.
     */
    public boolean isCodeCollection() {
        return "system.js".equals(getName());
    }

    public boolean isUsersCollection() {
        return "system.users".equals(getName());
    }

    public boolean isRolesCollection() {
        return "system.roles".equals(getName());
    }

    public boolean isIndexesCollection() {
        return "system.indexes".equals(getName());
    }

    public boolean isSessionsCollection() {
        return "system.sessions".equals(getName());
    }
}
