/*
 * A database item node that only passes its name and database up.
 */
package app.utils.explorer;

/**
 * A stored function of a database.
 */
public class CodeNode extends DatabaseItemNode {

    public CodeNode(final String name, final DatabaseNode database) {
        super(name, database);
    }
}
