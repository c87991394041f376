/*
 * Keeps the view's viewOn option, untyped and as the server gave it, in a View; it is null when
 * the options hold no viewOn.
 */
package app.utils.explorer;

/**
 * A view of a database, on the collection or view it reads.
 */
public class ViewNode extends DatabaseItemNode {

    /**
     * What a view is defined on.
     */
    public static class View {
        final Object viewOn;

        View(final Object viewOn) {
            this.viewOn = viewOn;
        }
    }

    final View view;

    public ViewNode(final String name, final DatabaseNode database, final Object viewOn) {
        super(name, database);
        this.view = new View(viewOn);
    }
}
