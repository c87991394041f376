/*
 * A DatabaseItemNode with nothing of its own beyond its name and database.
 */
package app.utils.explorer;

/**
 * The users of a database.
 */
public class UsersNode extends DatabaseItemNode {

    public UsersNode(final String name, final DatabaseNode database) {
        super(name, database);
    }
}
