/*
 * Base for explorer nodes that belong to a database and report it.
 */
package app.utils.explorer;

public abstract class DatabaseChildNode extends ExplorerNode {

    public abstract DatabaseNode getDatabase();
}
