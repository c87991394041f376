/*
 * A DatabaseItemNode that adds nothing beyond a name and its owning database.
 */
package app.utils.explorer;

/**
 * A GridFS bucket of a database.
 */
public class GridFsBucketNode extends DatabaseItemNode {

    public GridFsBucketNode(final String name, final DatabaseNode database) {
        super(name, database);
    }
}
