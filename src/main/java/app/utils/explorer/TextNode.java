/*
 * Tree node with no parent that shows fixed text as its name; nodes with equal text are equal and
 * hash alike.
 */
package app.utils.explorer;

import java.util.Objects;

public class TextNode extends ExplorerNode {
    public TextNode(String text) {
        this.text = text;
    }

    /**
     * May be null; equals and hashCode handle that through Objects.
     */
    private String text;

    @Override
    public ExplorerNode getParent() {
        return null;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TextNode))
            return false;
        TextNode that = (TextNode) o;
        return Objects.equals(this.text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}
