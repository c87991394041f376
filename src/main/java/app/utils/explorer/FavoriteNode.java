/*
 * A TextNode with only a name, passed straight to its parent class.
 */
package app.utils.explorer;

/**
 * A node the user marked as a favourite, shown at the top level.
 */
public class FavoriteNode extends TextNode {

    public FavoriteNode(final String name) {
        super(name);
    }
}
